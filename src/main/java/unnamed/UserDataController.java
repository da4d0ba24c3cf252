/*
 * Reads and writes the user's settings in the application's SharedPreferences and starts the
 * question-of-the-day fetch and schedule. Each setter writes one key with apply, and each getter
 * defaults to false when the key was never written. requestQotd reads the notification keys named
 * by the constants and fills the "qotdProblemId" and "qotdQuestion" keys from the server's answer.
 */
package unnamed;

import android.content.SharedPreferences;

import com.obvono.learningtools.LearningToolsApplication;

import org.json.JSONObject;

import java.util.Random;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user manager of this app, with the user's stored settings: who signed in last, the question
 * of the day choices, and whether promo subjects exist.
 */
@Singleton
public class UserDataController extends AppEvents {
    /**
     * Preference keys shared with other code that reads the same settings.
     */
    public static final String NOTIFICATIONS_ENABLED = "qotdEnableNotifications";
    public static final String NOTIFICATION_TIME = "qotdNotificationTime";
    public static final String NOTIFICATION_MINUTE_OFFSET = "qotdNotificationDefaultMinuteSmearOffset";

    @Inject
    public UserDataController(ApiClient api, ActionDispatcher bus) {
        super(api, bus);
    }

    public SharedPreferences prefs() {
        // Looks the preferences up on every call instead of keeping a reference.
        return LearningToolsApplication.getPreferences();
    }

    public void setUserId(long userId) {
        prefs().edit().putLong("userId", userId).apply();
    }

    public void setUserName(String userName) {
        prefs().edit().putString("userName", userName).apply();
    }

    /**
     * Stored under the key "registered".
     */
    public void setRegNess(boolean registered) {
        prefs().edit().putBoolean("registered", registered).apply();
    }

    public void setNotificationsAllowed(boolean allowed) {
        prefs().edit().putBoolean(NOTIFICATIONS_ENABLED, allowed).apply();
    }

    public boolean isNotificationsAllowed() {
        return prefs().getBoolean(NOTIFICATIONS_ENABLED, false);
    }

    public boolean isQotdPromptShown() {
        return prefs().getBoolean("qotdPromptShown", false);
    }

    public void setQotdPromptShown(boolean shown) {
        prefs().edit().putBoolean("qotdPromptShown", shown).apply();
    }

    public void setPromoEnabledSubjectsExist(boolean exist) {
        prefs().edit().putBoolean("promoEnabledSubjectsExist", exist).apply();
    }

    public boolean getPromoEnabledSubjectsExist() {
        return prefs().getBoolean("promoEnabledSubjectsExist", false);
    }

    /**
     * Fetches today's question of the day and keeps it for the notification; when notifications
     * are allowed, the daily notification is scheduled at the chosen hour.
     */
    public static void requestQotd(final UserDataController prefs, ApiClient api) {
        final SharedPreferences settings = prefs.prefs();
        // The offset is drawn only once per installation, so a device keeps the same value across
        // runs.
        if (!settings.contains(NOTIFICATION_MINUTE_OFFSET)) {
            // spreads the users' notifications over the first half hour
            settings.edit().putInt(NOTIFICATION_MINUTE_OFFSET, new Random().nextInt(30)).apply();
        }
        ProblemSubject subject = LearningToolsApplication.getLastProblemSubject();
        // With no last subject the path is "qotd"; a subject with id 7 gives "qotd?subjectId=7".
        String path = subject == null ? "qotd" : "qotd?subjectId=" + subject.getId();
        api.get(path, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                // Assumes the answer is a JSON object; missing keys are stored as 0 and an empty
                // string.
                JSONObject qotd = (JSONObject) result;
                settings.edit()
                        .putLong("qotdProblemId", qotd.optLong("problemId"))
                        .putString("qotdQuestion", qotd.optString("question"))
                        .apply();
            }

            @Override
            public void onFailure(int status, String message) {
                Logger.warn("Question of the day not loaded: %s", message);
            }
        });
        // Runs as soon as the request has been sent, not after the answer arrives, and whether or
        // not the fetch succeeds.
        if (prefs.isNotificationsAllowed()) {
            // The time is stored as a string, "12" when unset, and parsed to an int. Example: "12"
            // with offset 17 calls schedule(12, 17).
            LearningToolsApplication.getInstance().getQotdScheduler().schedule(
                    Integer.parseInt(settings.getString(NOTIFICATION_TIME, "12")),
                    settings.getInt(NOTIFICATION_MINUTE_OFFSET, 0));
        }
    }
}
