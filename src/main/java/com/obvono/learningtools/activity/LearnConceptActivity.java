/*
 * Shows one concept. The name comes straight from the conceptName extra, and the content is
 * fetched by the injected ConceptPresenter using the conceptId extra. A progress dialog covers the
 * load and is hidden on both success and failure. A failure shows the message it received in an
 * error dialog.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import org.json.JSONObject;

import javax.inject.Inject;

import unnamed.ApiClient;
import unnamed.ConceptPresenter;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.UsageEvent;

/**
 * One concept ("conceptId", "conceptName"): its content from the server.
 */
public class LearnConceptActivity extends VTActivity {
    @Inject public ConceptPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.LearnConcept);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_concept);
        // Injection must run first because presenter is used below.
        LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this)).inject(this);
        setToolbarTitleAndIcon(R.string.drawer_learn_concept, "concept.svg");
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.concept_name)).setText(getIntent().getStringExtra("conceptName"));
        showProgress(R.string.progress_loading);
        // An absent conceptId extra is read as 0.
        presenter.loadConcept(getIntent().getLongExtra("conceptId", 0), new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to a JSONObject; optString does not throw if the content
                // field is missing.
                hideProgress();
                ((TextView) findViewById(R.id.concept_content)).setText(((JSONObject) result).optString("content"));
            }

            @Override
            public void onFailure(int status, String message) {
                hideProgress();
                DialogUtils.showMessage(LearnConceptActivity.this, getString(R.string.title_dialog_error), message, true);
            }
        });
    }
}
