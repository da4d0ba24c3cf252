/*
 * Serves as the base for app tests: before each test it clears statics left by earlier tests,
 * starts the stub server on a free port and points the app's base-URL setting at it. It then
 * offers helpers that run the main looper until a condition holds, pick up started activities and
 * dialogs, and sign the seeded user in, either directly or through the full start-up flow. The
 * static helpers rely on the looper being driven only through await.
 */
package com.obvono.learningtools;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.obvono.common.data.AuthInfo;
import com.obvono.learningtools.activity.DrawerActivity;
import com.obvono.learningtools.activity.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import unnamed.AccountManagerAuthClient;
import unnamed.ApiClient;
import unnamed.UserProfile;
import unnamed.UserSession;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server, started in-process on a free port
 * that the app's base-URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String ACCOUNT_TYPE = "com.obvono.mobile";
    public static final String SEEDED_EMAIL = "student@example.com";
    /**
     * Must match the seeded user in stubs/server/seed.json, which server.store.signIn checks.
     */
    public static final String SEEDED_PASSWORD = "geometry1";

    public StubServer server;

    @Before
    public void startServer() throws Exception {
        // Resets before the server starts and before the base URL is written, so no state from the
        // previous test is around when the server comes up.
        resetAppState();
        // Port 0 lets the system choose a free port; baseUrl reports the one chosen.
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
        LearningToolsApplication.getPreferences().edit().putString(ApiClient.BASE_URL_SETTING, server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app keeps some state in statics, which outlive one test's application. */
    private static void resetAppState() throws Exception {
        UserSession.setCurrentUser(null);
        UserSession.setUserId(0);
        LearningToolsApplication.exitRequested = false;
        LearningToolsApplication.accountPromptShown = false;
        LearningToolsApplication.setCurrentSubject(null);
        DrawerActivity.firstLaunch = true;
        // Clearing EventBus's default instance makes the next getDefault build a new bus, without
        // the subscribers of the previous test's activities.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // re-enabled by a message to the main looper, which a test may end before
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    /** Runs the main looper, its clock moving on, until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        // A 10 s real-time limit. Each round advances the looper clock by 50 ms, checks the
        // condition, then sleeps 5 ms so background threads can post results.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps waiting until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The activity that the app started last, created and resumed. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        await(type.getSimpleName() + " to start", () -> {
            // Only peeks, so a non-matching start is left queued. It is always the earliest
            // unconsumed start that is compared, so a start of another class queued earlier makes
            // this wait time out.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        });
        // Consumes the matched intent and builds the activity from it.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog other than a progress dialog to show, and returns it. */
    public static android.app.AlertDialog awaitDialog(String what) {
        // ProgressDialog is a subclass of AlertDialog, so it has to be excluded explicitly to wait
        // for a real prompt.
        await(what, () -> latestDialog() instanceof android.app.AlertDialog
                && !(latestDialog() instanceof android.app.ProgressDialog) && latestDialog().isShowing());
        return (android.app.AlertDialog) latestDialog();
    }

    /** The seeded user's account, as a sign-in on this device leaves it. */
    public AuthInfo addSeededAccount() throws Exception {
        // Signs in on the stub server's store directly, with no HTTP request, and saves the
        // resulting account on the device the way the app does.
        JSONObject answer = server.store.signIn(SEEDED_EMAIL, SEEDED_PASSWORD);
        AuthInfo info = AuthInfo.fromJson(answer);
        AccountManagerAuthClient.saveAccount(RuntimeEnvironment.getApplication(), ACCOUNT_TYPE, info, SEEDED_EMAIL, SEEDED_PASSWORD);
        return info;
    }

    /**
     * The seeded user signed in without going through start-up: the account, the server token and
     * the session user set as start-up leaves them. For tests of one screen's branches.
     */
    public UserProfile signIn() throws Exception {
        AuthInfo info = addSeededAccount();
        // Without the token, the app's ApiClient would send requests unauthenticated.
        LearningToolsApplication.getInstance().getApiClient().setToken(info.token);
        UserProfile user = UserProfile.fromJson(server.store.profile(info.userId));
        // setCurrentUser also sets UserSession's user id from the profile.
        UserSession.setCurrentUser(user);
        return user;
    }

    /** The screen created and resumed from the intent, as Android would start it. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setClass changes the passed intent in place as well.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Taps the drawer entry with this title. */
    public static void tapDrawerEntry(DrawerActivity screen, int titleId) {
        String title = screen.getString(titleId);
        for (int i = 0; i < screen.drawerAdapter.getCount(); i++) {
            if (title.equals(screen.drawerAdapter.getItem(i).getTitle())) {
                // The click passes a null view, with both position and id set to the entry's
                // index.
                screen.drawerList.performItemClick(null, i, i);
                return;
            }
        }
        fail("No drawer entry " + title);
    }

    /** Start-up of an existing account, up to the landing screen (the question prompt answered). */
    public <T extends AppCompatActivity> T startUpAs(boolean allowNotifications, Class<T> landing) throws Exception {
        // The seeded account is added only when no account of this type exists, so a test may add
        // its own account beforehand.
        if (AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(ACCOUNT_TYPE).length == 0) {
            addSeededAccount();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        // Start-up only goes on once this prompt is answered: the positive button allows
        // notifications and the negative one declines them.
        awaitDialog("the question of the day prompt").getButton(allowNotifications ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        return startNext(main, landing);
    }

    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // When no launcher activity resolves, the intent is returned without a class; otherwise it
        // names the resolved activity.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) == null ? intent
                : intent.setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }
}
