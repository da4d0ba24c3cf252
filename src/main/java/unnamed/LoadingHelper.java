/*
 * Turns a screen's loading state into the activity's progress display, so callers only flip one
 * flag.
 */
package unnamed;

import com.obvono.learningtools.activity.VTActivity;
import com.obvono.learningtools.geometry.R;

/**
 * Shows the screen's loading progress while active.
 */
public class LoadingHelper {
    private final VTActivity activity;

    public LoadingHelper(VTActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call maps straight to showProgress or hideProgress; nothing counts nested calls.
     */
    public void setActive(boolean active) {
        if (active) {
            activity.showProgress(R.string.progress_loading);
        } else {
            activity.hideProgress();
        }
    }
}
