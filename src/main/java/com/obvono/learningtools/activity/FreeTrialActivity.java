/*
 * Shows the free trial title above the text taken from the titleText extra, through
 * TextScreenActivity.
 */
package com.obvono.learningtools.activity;

import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;

/**
 * The free trial offer, in its plainest form.
 */
public class FreeTrialActivity extends TextScreenActivity {

    public FreeTrialActivity() {
        super(UsageEvent.EventScreen.FreeTrial, R.string.title_activity_free_trial, "titleText");
    }
}
