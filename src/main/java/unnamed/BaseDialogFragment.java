/*
 * Base of the app's dialogs: tracker, progress dialog, argument reading, and self-closing for user
 * dialogs without a signed-in user.
 */
package unnamed;

import android.app.ProgressDialog;

import androidx.fragment.app.DialogFragment;

import com.obvono.learningtools.LearningToolsApplication;

/**
 * Base of the app's dialogs: analytics, a progress dialog, the arguments, and closing when the
 * dialog belongs to a user (AuthUiListener) and none is signed in.
 */
public class BaseDialogFragment extends DialogFragment {
    public AnalyticsTracker analyticsTracker = LearningToolsApplication.getInstance().getAppComponent().analyticsTracker();
    public ProgressDialog progressDialog;

    public void refreshState() {
        // Only dialogs marked AuthUiListener close; others stay open with no user.
        if (this instanceof AuthUiListener && UserSession.getCurrentUser() == null) {
            dismiss();
        }
    }

    public String readString(String key) {
        // null when there is no arguments bundle or no value for the key.
        return getArguments() == null ? null : getArguments().getString(key);
    }

    public void showProgress(int messageId) {
        // Created once and reused; not cancellable, so back does not close it, and each call only
        // replaces the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireContext());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(messageId));
        progressDialog.show();
    }

    public void hideProgress() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
}
