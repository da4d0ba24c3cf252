package com.obvono.learningtools.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;

import com.obvono.common.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartUpTest extends AppTestBase {

    @Test
    public void newGuestIsOfferedRegisterThenLandsOnFindTutor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        assertNotNull(main.findViewById(android.R.id.content));

        VtAccountAuthenticatorActivity auth = startNext(main, VtAccountAuthenticatorActivity.class);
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
        assertFalse(LearningToolsApplication.getPreferences().getBoolean("qotdEnableNotifications", true));
        assertNotNull(landing.drawerList.getAdapter());
    }
}
