package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;

/**
 * The free trial offer: the screen's title and the name it was opened for.
 */
public class FreeTrialActivity extends VTActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.FreeTrial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        setToolbarTitle(getString(R.string.title_activity_free_trial));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.screen_text)).setText(getIntent().getStringExtra("titleText"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
