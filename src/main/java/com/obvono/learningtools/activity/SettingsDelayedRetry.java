/*
 * Copies the activity and targetName of a SettingsRetryListener into a DelayedRetry.
 */
package com.obvono.learningtools.activity;

/**
 * Run by the offline dialog's Settings button once the settings screen is open: the same retry.
 */
public class SettingsDelayedRetry extends DelayedRetry {

    public SettingsDelayedRetry(SettingsRetryListener listener) {
        super(listener.activity, listener.targetName);
    }
}
