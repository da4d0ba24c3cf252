/*
 * Holds a MainActivity and a target name, and when run clears the progress, then navigates to that
 * target again. The RetryListener constructor copies both values from the listener.
 */
package com.obvono.learningtools.activity;

/**
 * Run by the offline dialog's Retry: hides the progress and tries the same target again.
 */
public class DelayedRetry implements Runnable {
    public final MainActivity activity;
    public final String targetName;

    public DelayedRetry(RetryListener listener) {
        this(listener.activity, listener.targetName);
    }

    public DelayedRetry(MainActivity activity, String targetName) {
        this.activity = activity;
        this.targetName = targetName;
    }

    @Override
    public void run() {
        // The progress shown for the failed attempt is hidden before navigateTo starts the retry.
        activity.hideProgress();
        activity.navigateTo(targetName);
    }
}
