/*
 * Handles the Settings button of the no-connection dialog. It opens the system settings screen in
 * a new task, shows retry progress on the activity and closes the dialog. After 500 ms it runs a
 * SettingsDelayedRetry built from this listener, whose fields hold the activity and the target
 * name.
 */
package com.obvono.learningtools.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.obvono.learningtools.geometry.R;

public class SettingsRetryListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final String targetName;

    public SettingsRetryListener(MainActivity activity, String targetName) {
        super();
        this.activity = activity;
        this.targetName = targetName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        activity.showProgress(R.string.progress_retry_network);
        dialog.cancel();

        final Handler handler = new Handler();
        // new Handler() uses the looper of the thread running onClick, so the delayed retry runs
        // on that same thread.
        handler.postDelayed(new SettingsDelayedRetry(this), 500);
    }
}
