/*
 * Drives the registration flow of the authenticator screen, both from an anonymous start and from
 * a start without a guest. The first test shows that registering turns the existing guest into a
 * named user and keeps the same server user id, account and preferences. The second test checks
 * the local field errors, then the server's refusal of a taken email, and then a successful
 * registration. Screens come from Robolectric, and the dialogs are found and answered through the
 * AppTestBase helpers; `fill` puts a valid form in place before each submit.
 */
package com.obvono.learningtools.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;

import com.obvono.common.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AccountManagerAuthClient;
import unnamed.UserSession;

import static com.obvono.learningtools.activity.StartUpTest.text;
import static com.obvono.learningtools.activity.StartUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    @Test
    public void newGuestRegistersAndGoesOnAsThatUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        VtAccountAuthenticatorActivity auth = startNext(main, VtAccountAuthenticatorActivity.class);
        AccountManager accounts = AccountManager.get(auth);
        // The launch has already created a guest account, so its user id is read before
        // registering; later asserts compare against it to show that the same user was upgraded
        // and no new one was made.
        String guestId = accounts.getUserData(accounts.getAccountsByType(ACCOUNT_TYPE)[0], AccountManagerAuthClient.USER_ID);
        fill(auth, "new@example.com");
        auth.findViewById(R.id.register_button).performClick();

        // Registration finishes asynchronously, so the test polls until the auth screen finishes
        // before it reads the accounts.
        await("the auth screen to close", auth::isFinishing);
        Account[] all = accounts.getAccountsByType(ACCOUNT_TYPE);
        assertEquals(1, all.length);
        assertEquals("new@example.com", all[0].name);
        // There is still exactly one account, now named by the email, and it keeps the guest's
        // user id, so the server record at that id must be the upgraded one.
        assertEquals(guestId, accounts.getUserData(all[0], AccountManagerAuthClient.USER_ID));
        JSONObject user = server.store.users.get(Long.parseLong(guestId));
        assertFalse(user.optBoolean("guest"));
        assertEquals("Ada", user.optString("firstName"));
        // Declining the start-up prompt lets the start-up go on to the landing screen checked
        // next.
        awaitDialog("the question of the day prompt").getButton(Dialog.BUTTON_NEGATIVE).performClick();
        startNext(main, FindTutorDrawerActivity.class);
        assertEquals(Long.parseLong(guestId), LearningToolsApplication.getPreferences().getLong("userId", 0));
        assertTrue(LearningToolsApplication.getPreferences().getBoolean("registered", false));
    }

    @Test
    public void fieldChecksAndRefusalThenANewUser() {
        // With this extra no guest is created, and the auth screen does not open on the register
        // form, so the test reaches that form through the link and waits for its button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                launcherIntent().putExtra("shouldNotCreateAnonymousUser", true)).setup().get();
        VtAccountAuthenticatorActivity auth = startNext(main, VtAccountAuthenticatorActivity.class);
        auth.findViewById(R.id.register_link).performClick();
        await("the register form", () -> auth.findViewById(R.id.register_button) != null);
        auth.findViewById(R.id.register_button).performClick();
        AlertDialog errors = awaitDialog("the field errors");
        assertEquals(auth.getString(R.string.title_register), shadowOf(errors).getTitle());
        // Submitting the empty form gives one dialog that lists every failed check, one per line,
        // in this order; the password length message is formatted with a minimum of 8.
        assertEquals(String.join("\n", auth.getString(R.string.required_first_name), auth.getString(R.string.required_last_name),
                auth.getString(R.string.required_email), auth.getString(R.string.required_password),
                auth.getString(R.string.password_length_invalid, 8), auth.getString(R.string.agree_terms_required)), text(errors));
        errors.getButton(Dialog.BUTTON_POSITIVE).performClick();

        // The seeded email is already on the stub server; unchecking terms first makes the terms
        // rule the only local failure, so only its message shows.
        fill(auth, SEEDED_EMAIL);
        ((CheckBox) auth.findViewById(R.id.terms_agree)).setChecked(false);
        auth.findViewById(R.id.register_button).performClick();
        assertEquals(auth.getString(R.string.agree_terms_required), text(awaitDialog("the terms error")));
        latestDialog().dismiss();

        ((CheckBox) auth.findViewById(R.id.terms_agree)).setChecked(true);
        auth.findViewById(R.id.register_button).performClick();
        // Once every local check passes, the request goes to the server, and its refusal text is
        // shown as it comes.
        assertEquals("That email address is already registered.", text(awaitDialog("the server's refusal")));
        latestDialog().dismiss();

        // Only the email changes; the names, password and terms box keep the values `fill` set.
        type(auth, R.id.email, "new@example.com");
        auth.findViewById(R.id.register_button).performClick();
        await("the auth screen to close", auth::isFinishing);
        awaitDialog("the question of the day prompt");
        assertEquals("new@example.com", UserSession.getCurrentUser().getEmail());
        assertFalse(UserSession.getCurrentUser().isGuest());
    }

    /**
     * Fills every register field with valid values and ticks the terms box, so a submit fails only
     * where a test then alters a field.
     */
    private static void fill(VtAccountAuthenticatorActivity auth, String email) {
        type(auth, R.id.first_name, "Ada");
        type(auth, R.id.last_name, "Lovelace");
        type(auth, R.id.email, email);
        type(auth, R.id.password, "triangle1");
        ((CheckBox) auth.findViewById(R.id.terms_agree)).setChecked(true);
    }
}
