/*
 * Tests the start-up of MainActivity: guest creation, the offline dialog, the question-of-the-day
 * prompt, retried drawer navigation and a sync the server rejects as unauthorized. Each test
 * builds the main screen and follows the screens and dialogs it opens, and most then check the
 * shared preferences, the account manager and the stub server's store. `TokenExpiry` is registered
 * on the EventBus so the server drops its tokens at the first user sync, which forces the
 * unauthorized path. `setOnline`, `text` and `type` are static helpers that the other activity
 * tests import.
 */
package com.obvono.learningtools.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.obvono.common.activity.VtAccountAuthenticatorActivity;
import com.obvono.common.data.AuthInfo;
import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.Store;
import unnamed.AccountManagerAuthClient;
import unnamed.AppEvents;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTestBase {

    @Test
    public void newGuestIsOfferedRegisterThenLandsOnFindTutor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        assertNotNull(main.findViewById(android.R.id.content));

        VtAccountAuthenticatorActivity auth = startNext(main, VtAccountAuthenticatorActivity.class);
        // Before the auth screen is shown, the launch has already saved one account, the guest's.
        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertNotNull(auth.findViewById(R.id.register_button));

        auth.findViewById(R.id.continue_guest_link).performClick();
        awaitDialog("the question of the day prompt").getButton(Dialog.BUTTON_NEGATIVE).performClick();

        FindTutorDrawerActivity landing = startNext(main, FindTutorDrawerActivity.class);
        long guestId = LearningToolsApplication.getPreferences().getLong("userId", 0);
        assertTrue(guestId > 0);
        assertEquals(guestId, UserSession.getCurrentUser().getId());
        assertTrue(server.store.users.get(guestId).optBoolean("guest"));
        // Declining the prompt stores false for the notifications setting; the default of true
        // here would make the assert fail if nothing was stored.
        assertFalse(LearningToolsApplication.getPreferences().getBoolean("qotdEnableNotifications", true));
        assertNotNull(landing.drawerList.getAdapter());
    }

    @Test
    public void offlineShowsDialogThenAnExistingAccountGoesStraightOnWhenResumedOnline() throws Exception {
        AuthInfo seeded = addSeededAccount();
        int users = server.store.users.size();
        // With no active network the start-up stops at the connectivity dialog, before any server
        // call.
        setOnline(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        assertEquals(main.get().getString(R.string.title_connectivity), shadowOf(awaitDialog("no connection")).getTitle());

        setOnline(true);
        // Pausing and resuming makes the screen check connectivity again; now online, the seeded
        // account goes on to the prompt with no auth screen.
        main.pause().resume();
        AlertDialog prompt = awaitDialog("the question of the day prompt");
        assertEquals(main.get().getString(R.string.dialog_qotd_prompt), text(prompt));
        // The prompt cannot be dismissed with back and must be answered with a button.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        startNext(main.get(), FindTutorDrawerActivity.class);
        // The landing screen is the only screen started; no auth screen follows it.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(seeded.userId, LearningToolsApplication.getPreferences().getLong("userId", 0));
        assertTrue(LearningToolsApplication.getPreferences().getBoolean("registered", false));
        assertTrue(LearningToolsApplication.getPreferences().getBoolean("qotdEnableNotifications", false));
        // No user is added on the server, because the existing account is used as it is.
        assertEquals(users, server.store.users.size());
    }

    @Test
    public void offlineNavigationRetriesTheSameTarget() throws Exception {
        FindTutorDrawerActivity landing = startUpAs(false, FindTutorDrawerActivity.class);
        setOnline(false);
        tapDrawerEntry(landing, R.string.drawer_diagnostic_test);
        AlertDialog offline = awaitDialog("the offline dialog");
        // The neutral button leaves the app offline, so the same dialog comes back.
        offline.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        AlertDialog again = awaitDialog("the offline dialog again");

        setOnline(true);
        again.getButton(Dialog.BUTTON_POSITIVE).performClick();
        await("the target", () -> shadowOf(landing).peekNextStartedActivity() != null
                && shadowOf(landing).peekNextStartedActivity().getComponent() != null);
        // Once online, the positive button retries the drawer entry that was first tapped, flagged
        // as a launch from the drawer.
        assertEquals(DiagnosticTestListDrawerActivity.class.getName(), shadowOf(landing).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(landing).getNextStartedActivity().getBooleanExtra("launchFromDrawer", false));
        // After the target intent is taken off, the other recorded intent is a system settings
        // screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(landing).getNextStartedActivity().getAction());
    }

    @Test
    public void unauthorizedSyncSignsARegisteredUserInAgain() throws Exception {
        AuthInfo seeded = addSeededAccount();
        expireTokensAtFirstSync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        awaitDialog("the question of the day prompt");
        Account account = AccountManager.get(main).getAccountsByType(ACCOUNT_TYPE)[0];
        String token = AccountManager.get(main).peekAuthToken(account, ACCOUNT_TYPE);
        // The sync was rejected, and the registered user was signed in again with the stored
        // credentials, so the account now holds a new token that the server maps to the same user
        // id.
        assertFalse(token.equals(seeded.token));
        assertEquals(seeded.userId, (long) server.store.tokens.get(token));
    }

    @Test
    public void unauthorizedSyncOfAGuestOffersSignIn() throws Exception {
        // A guest made on the server and saved as the device account, so the start-up signs in as
        // a guest whose token then expires.
        AuthInfo guest = AuthInfo.fromJson(server.store.createGuest());
        AccountManagerAuthClient.saveAccount(RuntimeEnvironment.getApplication(), ACCOUNT_TYPE, guest, guest.email, guest.password);
        expireTokensAtFirstSync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        // A guest cannot be signed in again silently, so the auth screen opens on the sign-in
        // form.
        VtAccountAuthenticatorActivity auth = startNext(main, VtAccountAuthenticatorActivity.class);
        assertNotNull(auth.findViewById(R.id.sign_in_button));
    }

    /** The server forgets every token as the user loaded at start-up is about to be synced. */
    private void expireTokensAtFirstSync() {
        // Registration lasts for the rest of the test, so the subscriber sees every later user
        // sync event.
        EventBus.getDefault().register(new TokenExpiry(server.store));
    }

    /**
     * Subscriber whose priority of 1 on the main thread puts it ahead of subscribers at the
     * default priority for the same event, so the tokens are gone before the app's own sync
     * handler uses them.
     */
    public static class TokenExpiry {
        private final Store store;
        /**
         * Set after the first event, so later syncs keep the tokens issued after the forced
         * sign-in.
         */
        private boolean expired;

        TokenExpiry(Store store) {
            this.store = store;
        }

        @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
        public void onEvent(AppEvents.UserSyncEvent event) {
            // Locks the store so that clearing the tokens cannot interleave with other code that
            // holds the same lock.
            synchronized (store) {
                if (!expired) store.tokens.clear();
            }
            expired = true;
        }
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network when online; a null active network reads as offline.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The text of a dialog built on dialog_wrap_text. */
    public static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.wrap_text)).getText().toString();
    }

    /**
     * Sets the text of the given field, which must be a TextView, on the given screen.
     */
    public static void type(android.app.Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }
}
