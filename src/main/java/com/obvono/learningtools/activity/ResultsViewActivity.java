/*
 * Shows a finished test's name, its score out of the total and its time, all read from the extras
 * that PracticeTestActivity forwards.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;

/**
 * The result of a finished test: its score and time.
 */
public class ResultsViewActivity extends VTActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.TestResults);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results_view);
        setToolbarTitle(getString(R.string.title_activity_results));
        String svgName = getIntent().getStringExtra("titleSvgName");
        if (svgName != null) setToolbarIcon(svgName);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Missing seconds, score or total extras read as 0. The time is split into minutes and
        // seconds: for 125 seconds, 125 / 60 = 2 and 125 % 60 = 5.
        long seconds = getIntent().getLongExtra("seconds", 0);
        ((TextView) findViewById(R.id.results_test_name)).setText(getIntent().getStringExtra("problemName"));
        ((TextView) findViewById(R.id.results_score)).setText(getString(R.string.label_results_score,
                getIntent().getIntExtra("score", 0), getIntent().getIntExtra("total", 0)));
        ((TextView) findViewById(R.id.results_time)).setText(getString(R.string.label_test_time, seconds / 60, seconds % 60));
    }
}
