/*
 * Builds the injection component in onCreate and holds state shared by every screen. That state is
 * the static flags, the usage counter and chosen subjects in default shared preferences, and a
 * current subject kept only in memory. Most helpers are static and reach the context through
 * instance, so they work only after onCreate has run. setLastProblemSubject writes the
 * "mySubjects" JSON array that getMySubjects reads, and getLastProblemSubject prefers the
 * in-memory subject over that list.
 */
package com.obvono.learningtools;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.obvono.learningtools.geometry.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppComponent;
import unnamed.AppModule;
import unnamed.DaggerAppComponent;
import unnamed.Logger;
import unnamed.ProblemSubject;
import unnamed.QotdScheduler;

/**
 * The application: builds the injection graph and keeps the app-wide state (subjects chosen, usage
 * count, flags shared by the screens).
 */
public class LearningToolsApplication extends Application {

    /** Screens a guest may open before the account prompt is shown. */
    public static final int USAGE_LIMIT = 10;

    /**
     * Assigned in onCreate; the static helpers below dereference it.
     */
    public static LearningToolsApplication instance;

    /** Set by a second back press on a drawer screen; the next drawer screen opens its drawer. */
    public static boolean exitRequested = false;
    /** Set once the create-account prompt has been shown in this run. */
    public static boolean accountPromptShown = false;
    /** Set while a gallery or camera screen of another app is open. */
    public static boolean externalActivityActive = false;
    /** A targeted app works within one subject (app_var_targetSubject) and picks its topics inline. */
    public static boolean targetedApp;

    /**
     * Held in memory only, so it is lost when the process ends, and getLastProblemSubject then
     * falls back to the stored list.
     */
    private static ProblemSubject currentSubject;

    private AppComponent appComponent;

    public static LearningToolsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code run from here on can use the static helpers.
        instance = this;
        Logger.init(this);
        // Read once at start; isTargetedApp returns this cached value, while isShowAppTitle reads
        // its resource on every call.
        targetedApp = getResources().getBoolean(R.bool.app_var_targeted_app);
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        Logger.info("Application started");
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public ApiClient getApiClient() {
        return appComponent.apiClient();
    }

    public QotdScheduler getQotdScheduler() {
        return appComponent.qotdScheduler();
    }

    /** The last known position, or null without the location permission or a fix. */
    public Location getLastLocation() {
        // Without fine-location permission the method returns null and never touches the location
        // manager.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked, and the newest fix by timestamp wins: a fix at time
        // 2000 beats one at time 1500.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static boolean isTargetedApp() {
        return targetedApp;
    }

    public static boolean isShowAppTitle() {
        return instance.getResources().getBoolean(R.bool.app_var_show_app_title);
    }

    public static int getUsageCount() {
        return getPreferences().getInt("usageCount", 0);
    }

    public static void incrementUsageCount() {
        // Written with apply, so getUsageCount sees the new count at once while the disk write
        // happens in the background.
        getPreferences().edit().putInt("usageCount", getUsageCount() + 1).apply();
    }

    public static boolean isOverUsageLimit() {
        // Strictly greater: a count of 10 is still within the limit, and 11 is over it.
        return getUsageCount() > USAGE_LIMIT;
    }

    public static File getImageDirectory() {
        File directory = new File(instance.getFilesDir(), "images");
        // mkdirs does nothing when the directory already exists, so this can run on every call.
        directory.mkdirs();
        return directory;
    }

    /** The subject being worked on in this run. */
    public static void setCurrentSubject(ProblemSubject subject) {
        currentSubject = subject;
    }

    /** Stores the subject as the last one chosen and adds it to the user's subjects. */
    public static void setLastProblemSubject(ProblemSubject subject) {
        currentSubject = subject;
        List<ProblemSubject> subjects = getMySubjects();
        JSONArray stored = new JSONArray();
        try {
            // The chosen subject goes first, then the rest in their stored order minus any with
            // the same id: stored [B, A, C] and choosing A gives [A, B, C].
            stored.put(subject.toJson());
            for (ProblemSubject other : subjects) {
                if (other.getId() != subject.getId()) stored.put(other.toJson());
            }
        } catch (JSONException e) {
            Logger.error("Unable to store subject %d: %s", subject.getId(), e.getMessage());
        }
        // Written even after a JSONException; the saved list then holds only the subjects added
        // before the failure.
        getPreferences().edit().putString("mySubjects", stored.toString()).apply();
    }

    /** The subject of this run, else the last one stored, else null. */
    public static ProblemSubject getLastProblemSubject() {
        if (currentSubject != null) return currentSubject;
        List<ProblemSubject> subjects = getMySubjects();
        // Index 0 is the last subject chosen, given the order setLastProblemSubject writes.
        return subjects.isEmpty() ? null : subjects.get(0);
    }

    /** The user's subjects, the last chosen first. */
    public static List<ProblemSubject> getMySubjects() {
        List<ProblemSubject> subjects = new ArrayList<>();
        try {
            // Defaults to "[]" when nothing is stored, so a first run gives an empty list. On a
            // parse error the list keeps the entries read before it.
            JSONArray stored = new JSONArray(getPreferences().getString("mySubjects", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                subjects.add(ProblemSubject.fromJson(stored.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Logger.error("Stored subjects unreadable: %s", e.getMessage());
        }
        return subjects;
    }

    public static int getSubjectCount() {
        // Reads and parses the stored list again on every call.
        return getMySubjects().size();
    }
}
