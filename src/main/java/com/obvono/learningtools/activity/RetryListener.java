/*
 * Handles the Retry button of the no-connection dialog: it shows retry progress, closes the dialog
 * and, after 500 ms, runs a DelayedRetry built from this listener, which holds the activity and
 * the target name.
 */
package com.obvono.learningtools.activity;

import android.content.DialogInterface;
import android.os.Handler;

import com.obvono.learningtools.geometry.R;

public class RetryListener  implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final String targetName;

    public RetryListener(MainActivity activity, String targetName) {
        super();
        this.activity = activity;
        this.targetName = targetName;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgress(R.string.progress_retry_network);
        dialog.cancel();

        final Handler handler = new Handler();
        handler.postDelayed(new DelayedRetry(this), 500);
    }
}
