/*
 * Gives the sign-in and register forms a shared tracker and one process-wide store of typed text.
 */
package unnamed;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.LearningToolsApplication;

/**
 * Base of the sign-in and register forms: analytics, and the typed values kept while the forms are
 * switched or recreated.
 */
public class AuthBaseFragment extends Fragment {
    /**
     * Static: values outlive every fragment instance and are shared by all subclasses, so a key
     * written by one form is visible to the other until overwritten.
     */
    private static final Bundle savedValues = new Bundle();

    /**
     * Set at construction, so the application's component must exist before any such fragment is
     * made.
     */
    public AnalyticsTracker analyticsTracker = LearningToolsApplication.getInstance().getAppComponent().analyticsTracker();

    public void trackScreen(UsageEvent.EventScreen screen) {
        // A screen view is recorded with action View and no result.
        analyticsTracker.track(new UsageEvent.EventBuilder().setScreen(screen).setAction(UsageEvent.EventAction.View).build());
    }

    public void trackEvent(UsageEvent.EventScreen screen, UsageEvent.EventAction action, UsageEvent.EventResult result, String details) {
        analyticsTracker.track(new UsageEvent.EventBuilder()
                .setScreen(screen)
                .setAction(action)
                .setResult(result)
                .setField(UsageEvent.EventField.Value, details)
                .build());
    }

    public void saveText(String key, String value) {
        savedValues.putString(key, value);
    }

    public void restoreText(EditText field, String key) {
        String value = savedValues.getString(key);
        // A key never saved leaves the field's current text untouched.
        if (value != null) field.setText(value);
    }
}
