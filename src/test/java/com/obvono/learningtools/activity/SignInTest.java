/*
 * Covers signing in with an existing account from the authenticator screen, and the validation and
 * refusal paths of the sign-in form. The first test signs the seeded user in from a guest start,
 * then opens sign-in-as-another-user and backs out, and expects the session to be unchanged. The
 * second test starts with no guest and works through the local errors, an invalid email and a
 * wrong password. It then checks that no account was saved and no server user was made.
 */
package com.obvono.learningtools.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.obvono.common.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.UserSession;

import static com.obvono.learningtools.activity.StartUpTest.text;
import static com.obvono.learningtools.activity.StartUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void signInInsteadOfRegisteringGoesOnAsThatUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        VtAccountAuthenticatorActivity auth = startNext(main, VtAccountAuthenticatorActivity.class);
        // The auth screen opens on the register form for a guest, so the link switches it to the
        // sign-in form first.
        auth.findViewById(R.id.sign_in_link).performClick();
        await("the sign-in form", () -> auth.findViewById(R.id.sign_in_button) != null);
        type(auth, R.id.email, SEEDED_EMAIL);
        type(auth, R.id.password, SEEDED_PASSWORD);
        auth.findViewById(R.id.sign_in_button).performClick();

        await("the auth screen to close", auth::isFinishing);
        Account[] accounts = AccountManager.get(auth).getAccountsByType(ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals(SEEDED_EMAIL, accounts[0].name);
        awaitDialog("the question of the day prompt").getButton(Dialog.BUTTON_NEGATIVE).performClick();
        FindTutorDrawerActivity landing = startNext(main, FindTutorDrawerActivity.class);
        // The seeded user has id 1 on the stub server, so the stored user id shows the sign-in
        // replaced the guest that the launch created.
        assertEquals(1L, LearningToolsApplication.getPreferences().getLong("userId", 0));
        assertFalse(UserSession.getCurrentUser().isGuest());

        // Backing out of signing in as another user leaves this user signed in.
        landing.signInAsOther();
        // The second auth screen is closed without submitting anything.
        startNext(main, VtAccountAuthenticatorActivity.class).finish();
        // Runs the pending main-thread work that follows the finish, so any handling of the cancel
        // has happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1L, LearningToolsApplication.getPreferences().getLong("userId", 0));
        assertEquals(1L, UserSession.getUserId());
    }

    @Test
    public void fieldErrorsAndAWrongPasswordAreShown() {
        // The server's user count before the test, used at the end to prove that no user, guest or
        // otherwise, was created.
        int users = server.store.users.size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                launcherIntent().putExtra("shouldNotCreateAnonymousUser", true)).setup().get();
        VtAccountAuthenticatorActivity auth = startNext(main, VtAccountAuthenticatorActivity.class);
        // An empty submit reports the missing email, the missing password and the length rule
        // (minimum 8) together, one per line.
        auth.findViewById(R.id.sign_in_button).performClick();
        AlertDialog errors = awaitDialog("the field errors");
        assertEquals(auth.getString(R.string.title_sign_in), shadowOf(errors).getTitle());
        assertEquals(auth.getString(R.string.required_email) + "\n" + auth.getString(R.string.required_password)
                + "\n" + auth.getString(R.string.password_length_invalid, 8), text(errors));
        errors.getButton(Dialog.BUTTON_POSITIVE).performClick();

        type(auth, R.id.email, SEEDED_EMAIL);
        // "short" has 5 characters, below the minimum of 8, so only the length message shows.
        type(auth, R.id.password, "short");
        auth.findViewById(R.id.sign_in_button).performClick();
        AlertDialog length = awaitDialog("the password error");
        assertEquals(auth.getString(R.string.password_length_invalid, 8), text(length));
        length.getButton(Dialog.BUTTON_POSITIVE).performClick();

        // The password passes the length rule, so the only local failure is the email, which lacks
        // a dot-separated domain.
        type(auth, R.id.email, "student@example");
        type(auth, R.id.password, "not-the-password");
        auth.findViewById(R.id.sign_in_button).performClick();
        assertEquals(auth.getString(R.string.invalid_email), text(awaitDialog("the email error")));
        latestDialog().dismiss();

        type(auth, R.id.email, SEEDED_EMAIL);
        auth.findViewById(R.id.sign_in_button).performClick();
        // With a valid email and password the request reaches the server, which refuses the wrong
        // password; the screen stays open.
        assertEquals("The email or password is not correct.", text(awaitDialog("the server's refusal")));
        assertFalse(auth.isFinishing());
        // The extra suppressed the guest, and the refused sign-in saved nothing, so no account of
        // the app's type exists.
        assertEquals(0, AccountManager.get(auth).getAccountsByType(ACCOUNT_TYPE).length);
        assertEquals(users, server.store.users.size());
    }
}
