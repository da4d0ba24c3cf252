/*
 * Drives the app's navigation drawer and profile dialog through Robolectric against the test
 * server's in-memory store. Each test either runs the full start-up of the seeded user, keeping
 * the MainActivity in the field `main` so later steps can read the activities it starts, or signs
 * a user in directly and launches a drawer screen alone. The helpers read the drawer's entries,
 * advance the drawer's slide, find the profile dialog by its fragment tag and check the
 * authenticator intents the screens fire. The assertions then compare the screens with the server
 * store and the UserSession.
 */
package com.obvono.learningtools.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;


import com.obvono.common.activity.VtAccountAuthenticatorActivity;
import com.obvono.common.data.AuthInfo;
import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.dialog.ProfileDialog;
import com.obvono.learningtools.geometry.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AccountManagerAuthClient;
import unnamed.DrawerEntry;
import unnamed.UserProfile;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestBase {
    /**
     * Holds the MainActivity built by startUp and by the guest-erase test. Drawer entries that
     * leave the current screen have their next screen started by this activity, so later steps
     * read started intents from it rather than from the drawer screen.
     */
    MainActivity main;

    /** Start-up of the seeded user, keeping MainActivity, up to Find a tutor. */
    FindTutorDrawerActivity startUp() throws Exception {
        // The account has to exist before MainActivity is built, or start-up goes to the
        // authenticator instead of the question prompt. Declining the prompt with the negative
        // button is what lets MainActivity go on to the Find a tutor landing screen.
        addSeededAccount();
        main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        awaitDialog("the question of the day prompt").getButton(Dialog.BUTTON_NEGATIVE).performClick();
        return startNext(main, FindTutorDrawerActivity.class);
    }

    /** A new guest signed in without start-up. */
    UserProfile signInGuest() throws Exception {
        // Creates the guest on the server store first, so the saved account, the API token and the
        // session user all refer to the same new user id.
        AuthInfo info = AuthInfo.fromJson(server.store.createGuest());
        AccountManagerAuthClient.saveAccount(RuntimeEnvironment.getApplication(), ACCOUNT_TYPE, info, info.email, info.password);
        LearningToolsApplication.getInstance().getApiClient().setToken(info.token);
        UserSession.setCurrentUser(UserProfile.fromJson(server.store.profile(info.userId)));
        return UserSession.getCurrentUser();
    }

    /** Robolectric draws no frames: computeScroll moves the drawer's slide on as a frame would. */
    static boolean drawerOpen(DrawerActivity screen) {
        screen.drawerLayout.computeScroll();
        return screen.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    static List<String> titles(DrawerActivity screen) {
        List<String> titles = new ArrayList<>();
        // Separators have no title, so they become "-". This lets a test compare the whole drawer
        // as one list and find an entry's position by its title.
        for (DrawerEntry entry : screen.drawerItems) titles.add(entry.isSeparator() ? "-" : entry.getTitle());
        return titles;
    }

    static void assertOpensRegisterFor(Activity from, long userId) {
        Intent auth = shadowOf(from).getNextStartedActivity();
        assertEquals(VtAccountAuthenticatorActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("REGISTER", auth.getStringExtra(VtAccountAuthenticatorActivity.EXTRA_MODE));
        // 0 is the fallback when the extra is missing, so a real user id must be non-zero for this
        // check to mean anything.
        assertEquals(userId, auth.getLongExtra(VtAccountAuthenticatorActivity.EXTRA_USER_ID, 0));
    }

    @Test
    public void drawerEntryOpensItsScreenThroughMainActivity() throws Exception {
        FindTutorDrawerActivity landing = startUp();
        // The expected order has "Profile" followed by the two promo entries. A guest gets "Sign
        // in or register" appended after these, as the guest test checks.
        assertEquals(Arrays.asList("Diagnostic tests", "Practice tests", "Tests taken", "-", "Question of the day",
                "Learn by concept", "Flashcards by concept", "Flashcard maker", "-", "Find a tutor", "-", "Profile",
                "Algebra practice", "Calculus practice"), titles(landing));

        tapDrawerEntry(landing, R.string.drawer_flashcard_maker);
        // A drawer entry for another screen finishes the current one, and MainActivity starts the
        // target rather than the landing screen.
        assertTrue(landing.isFinishing());
        FlashcardMakerDrawerActivity maker = startNext(main, FlashcardMakerDrawerActivity.class);
        assertEquals(DrawerActivity.DrawerDestination.FlashcardMaker, maker.currentDestination);
        await("the stacks", () -> maker.stackList.getAdapter() != null);
    }

    @Test
    public void currentEntryQuestionOfTheDayAndPromosKeepTheScreen() throws Exception {
        signIn();
        FindTutorDrawerActivity screen = launch(FindTutorDrawerActivity.class, new Intent());
        // Opening with the animation off means the drawer starts fully open. The later wait
        // therefore only has to see it close.
        screen.drawerLayout.openDrawer(GravityCompat.START, false);
        tapDrawerEntry(screen, R.string.drawer_find_tutor);
        // Tapping the entry of the screen already shown only closes the drawer and starts nothing.
        await("the drawer to close", () -> !drawerOpen(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());

        tapDrawerEntry(screen, R.string.drawer_question_day);
        assertEquals(QuestionDayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        int algebra = titles(screen).indexOf("Algebra practice");
        // The title's index is passed as both position and id. This works because the test
        // adapter's positions line up one to one with the titles list.
        screen.drawerList.performItemClick(null, algebra, algebra);
        Intent promo = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        assertEquals(Uri.parse("https://www.studyhelp.example/algebra"), promo.getData());
        // Neither the question of the day nor a promo finishes the drawer screen, unlike the
        // flashcard maker entry in the first test.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        FindTutorDrawerActivity landing = startUp();
        landing.onBackPressed();
        assertEquals(landing.getString(R.string.back_to_exit), ShadowToast.getTextOfLatestToast());
        // 3100 ms is just past the three-second window. The next press therefore starts a new
        // window instead of exiting, and only the press straight after it finishes both the
        // landing screen and MainActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        landing.onBackPressed();
        assertFalse(landing.isFinishing());

        landing.onBackPressed();
        assertTrue(landing.isFinishing());
        assertTrue(main.isFinishing());

        // the next drawer screen opens with its drawer open
        FlashcardConceptListDrawerActivity next = launch(FlashcardConceptListDrawerActivity.class, new Intent());
        // After an exit, the next drawer screen to be launched opens with its drawer already open.
        await("the drawer to open", () -> drawerOpen(next));
    }

    @Test
    public void signInEntryIsLastOnlyForGuests() throws Exception {
        long guestId = signInGuest().getId();
        FindTutorDrawerActivity screen = launch(FindTutorDrawerActivity.class, new Intent());
        // For a guest, the sign-in entry is appended as the last drawer row.
        assertEquals("Sign in or register", titles(screen).get(titles(screen).size() - 1));
        tapDrawerEntry(screen, R.string.drawer_sign_in);
        assertOpensRegisterFor(screen, guestId);
        tapDrawerEntry(screen, R.string.drawer_profile);
        // The profile dialog's convert-account button opens the same REGISTER flow, carrying the
        // same guest id, as the drawer entry does.
        latestDialog().findViewById(R.id.button_convert_account).performClick();
        assertOpensRegisterFor(screen, guestId);
    }

    @Test
    public void guestOverUsageLimitIsOfferedAnAccount() throws Exception {
        long guestId = signInGuest().getId();
        // Setting the count one above the limit before launch is what makes the screen offer
        // account creation as soon as it starts.
        LearningToolsApplication.getPreferences().edit().putInt("usageCount", LearningToolsApplication.USAGE_LIMIT + 1).commit();
        FindTutorDrawerActivity screen = launch(FindTutorDrawerActivity.class, new Intent());
        // Peeking leaves the intent queued, so startNext can still consume it. The peeked intent
        // is kept so the create screen's result can be delivered back against it.
        Intent offer = shadowOf(screen).peekNextStartedActivity();
        CreateAccountActivity create = startNext(screen, CreateAccountActivity.class);
        create.findViewById(R.id.button_create_account).performClick();
        assertTrue(create.isFinishing());
        // Robolectric does not route results between activities itself. The create screen's result
        // code is handed back to the drawer screen by hand, and that is what triggers the REGISTER
        // flow.
        shadowOf(screen).receiveResult(offer, shadowOf(create).getResultCode(), null);
        assertOpensRegisterFor(screen, guestId);
    }

    static ProfileDialog profile(DrawerActivity screen) {
        return (ProfileDialog) screen.getSupportFragmentManager().findFragmentByTag("profile");
    }

    static ProfileDialog openProfile(DrawerActivity screen) {
        tapDrawerEntry(screen, R.string.drawer_profile);
        // Waiting for firstName as well as the fragment ensures the dialog's views are bound
        // before a test reads or edits them.
        await("the profile dialog", () -> profile(screen) != null && profile(screen).firstName != null);
        return profile(screen);
    }

    static void tap(ProfileDialog profile, int buttonId) {
        profile.getView().findViewById(buttonId).performClick();
    }

    static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.wrap_text)).getText().toString();
    }

    @Test
    public void profileSaveStoresTheFieldsOnTheServer() throws Exception {
        FindTutorDrawerActivity landing = startUp();
        ProfileDialog profile = openProfile(landing);
        assertEquals("Sam", profile.firstName.getText().toString());
        assertEquals("Student", profile.lastName.getText().toString());
        assertEquals(SEEDED_EMAIL, profile.email.getText().toString());

        // The spaces around the name check that it is trimmed before saving. The password is left
        // untouched and must stay the seeded one on the server.
        profile.firstName.setText(" Pat ");
        profile.email.setText("pat@example.com");
        tap(profile, R.id.button_save);
        // Progress shows at once on tapping save. The save is done only when progress is gone and
        // the dialog fragment has been removed.
        assertTrue(landing.isProgressShowing());
        await("the save", () -> !landing.isProgressShowing() && profile(landing) == null);
        JSONObject user = server.store.users.get(1L);
        assertEquals("Pat", user.getString("firstName"));
        assertEquals("pat@example.com", user.getString("email"));
        assertEquals(SEEDED_PASSWORD, user.getString("password"));
        assertEquals("Pat", UserSession.getCurrentUser().getFirstName());

        // Signing in as another user is started from MainActivity, not from the drawer screen.
        tap(openProfile(landing), R.id.button_sign_in_other);
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals(VtAccountAuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("SIGNIN", signIn.getStringExtra(VtAccountAuthenticatorActivity.EXTRA_MODE));
    }

    @Test
    public void profileFieldErrorsShowOneDialog() throws Exception {
        signIn();
        FindTutorDrawerActivity screen = launch(FindTutorDrawerActivity.class, new Intent());
        ProfileDialog profile = openProfile(screen);
        profile.firstName.setText("");
        profile.email.setText("not-an-email");
        profile.password.setText("short");
        tap(profile, R.id.button_save);
        // All three field errors come in one dialog, each line ending in a newline, in the order
        // first name, email, password.
        assertEquals("A first name is required.\nA valid email address is required.\n"
                + "Passwords must be at least 8 characters long.\n", message(awaitDialog("the error dialog")));
        // On a validation error the profile dialog stays open, no request is sent, and the server
        // still has the old name.
        assertTrue(profile.getDialog().isShowing());
        assertFalse(screen.isProgressShowing());
        assertEquals("Sam", server.store.users.get(1L).getString("firstName"));
    }

    @Test
    public void profileSaveFailureIsShown() throws Exception {
        signIn();
        FindTutorDrawerActivity screen = launch(FindTutorDrawerActivity.class, new Intent());
        ProfileDialog profile = openProfile(screen);
        // The email of a freshly created guest is one the server already holds. This makes the
        // save fail with the server's duplicate-email message after the app's prefix.
        profile.email.setText(server.store.createGuest().getString("email"));
        tap(profile, R.id.button_save);
        assertEquals("Your profile could not be saved: That email address is already registered.",
                message(awaitDialog("the failure message")));
        assertFalse(screen.isProgressShowing());
        assertEquals(SEEDED_EMAIL, server.store.users.get(1L).getString("email"));
    }

    @Test
    public void profileRefreshResyncsTheUser() throws Exception {
        signIn();
        FindTutorDrawerActivity screen = launch(FindTutorDrawerActivity.class, new Intent());
        // Changing the server copy directly means only the refresh button can bring "Robin" into
        // the session.
        server.store.users.get(1L).put("firstName", "Robin");
        tap(openProfile(screen), R.id.button_refresh_data);
        assertTrue(screen.isProgressShowing());
        await("the sync", () -> !screen.isProgressShowing());
        assertEquals("Robin", UserSession.getCurrentUser().getFirstName());
    }

    @Test
    public void guestEraseRemovesTheAccountAndRestartsAsNewGuest() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        // Without a saved account, MainActivity starts the authenticator. Continuing as a guest
        // makes a new guest whose id the session then holds.
        startNext(main, VtAccountAuthenticatorActivity.class).findViewById(R.id.continue_guest_link).performClick();
        awaitDialog("the question of the day prompt").getButton(Dialog.BUTTON_NEGATIVE).performClick();
        FindTutorDrawerActivity landing = startNext(main, FindTutorDrawerActivity.class);
        long guestId = UserSession.getUserId();
        // Gives the guest a stored result, so the test can check that erasing removes it from the
        // server.
        server.store.addResult(guestId, new JSONObject().put("problemId", 1).put("name", "Angles").put("score", 1).put("total", 2));

        tapDrawerEntry(landing, R.string.drawer_profile);
        latestDialog().findViewById(R.id.button_sign_in_other).performClick();
        assertEquals("SIGNIN", shadowOf(main).getNextStartedActivity().getStringExtra(VtAccountAuthenticatorActivity.EXTRA_MODE));
        tapDrawerEntry(landing, R.string.drawer_profile);
        // Reset content asks for confirmation first, and the positive button confirms it.
        latestDialog().findViewById(R.id.button_reset_content).performClick();
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // Erasing restarts MainActivity from the drawer screen, and that then goes to the
        // authenticator again.
        MainActivity restarted = startNext(landing, MainActivity.class);
        assertFalse(server.store.results.containsKey(guestId));
        startNext(restarted, VtAccountAuthenticatorActivity.class);
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account[] left = accounts.getAccountsByType(ACCOUNT_TYPE);
        assertEquals(1, left.length);
        // Exactly one account is left, and its user id is larger than the erased guest's. This
        // shows the old account was removed and a new guest was saved.
        assertTrue(Long.parseLong(accounts.getUserData(left[0], AccountManagerAuthClient.USER_ID)) > guestId);
    }
}
