/*
 * Shows a two-button prompt whose answer the opening screen reads from the result code. Opening it
 * marks the prompt as shown for the rest of the run, whichever button is pressed.
 */
package com.obvono.learningtools.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;

/**
 * Offers a guest who has used the app a while to create an account: Create answers RESULT_OK,
 * Not now RESULT_CANCELED. Shown once a run.
 */
public class CreateAccountActivity extends VTActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, the same order the other screens here follow.
        setAnalyticsScreen(UsageEvent.EventScreen.CreateAccount);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        setToolbarTitle(getString(R.string.title_activity_create_account));
        // Set on create, so leaving by back or a recreate also counts as shown. Back leaves the
        // default result, RESULT_CANCELED, the same as Not now.
        LearningToolsApplication.accountPromptShown = true;
        findViewById(R.id.button_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.button_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
