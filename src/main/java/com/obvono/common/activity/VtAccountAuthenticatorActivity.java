/*
 * Hosts the sign-in and register fragments and reports this screen's single outcome to
 * AccountManagerAuthClient. onCreate picks the first fragment from the "authMode" extra. The
 * fragments then read the blurb, return-link and user-id extras through the getters here, and call
 * back into finishRegistration, finishUpgrade or showErrorMessage. resultReported is shared by
 * finishRegistration and finish, so onAuthScreenClosed runs once: with the credentials on success,
 * or with nulls when the screen closes any other way.
 */
package com.obvono.common.activity;

import android.graphics.Point;
import android.os.Bundle;

import com.obvono.common.data.AuthInfo;
import com.obvono.learningtools.activity.VTActivity;
import com.obvono.learningtools.geometry.R;

import unnamed.AccountManagerAuthClient;
import unnamed.DialogUtils;
import unnamed.PointProvider;
import unnamed.RegisterFragment;
import unnamed.SignInFragment;

/**
 * The sign-in / register screen. A signed-in, registered or upgraded user's account is stored, and
 * the AuthClient that opened the screen is told of it; leaving without one tells it of the cancel.
 */
public class VtAccountAuthenticatorActivity extends VTActivity implements PointProvider {

    public enum AuthMode { SIGNIN, REGISTER }

    public static final String EXTRA_ACCOUNT_TYPE = "accountType";
    public static final String EXTRA_MODE = "authMode";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_RETURN_LINK = "showReturnLink";
    public static final String EXTRA_BLURB = "trademarkDisclaimerBlurb";

    /** Set once the screen's outcome has been reported. */
    public boolean resultReported = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticator);
        // Runs only on a fresh start, because after a recreate the fragment manager restores the
        // fragment already shown. Any mode other than the exact name "REGISTER", including a
        // missing extra, opens sign-in.
        if (savedInstanceState == null) {
            if (AuthMode.REGISTER.name().equals(getIntent().getStringExtra(EXTRA_MODE))) {
                showRegister();
            } else {
                showSignIn();
            }
        }
    }

    public void showSignIn() {
        // replace rather than add, so switching between sign-in and register keeps a single
        // fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new SignInFragment()).commit();
    }

    public void showRegister() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new RegisterFragment()).commit();
    }

    /** Back to the app's start without an account change. */
    public void showWelcome() {
        finish();
    }

    public String getTrademarkDisclaimerBlurb() {
        return getIntent().getStringExtra(EXTRA_BLURB);
    }

    public boolean shouldShowReturnLink() {
        return getIntent().getBooleanExtra(EXTRA_RETURN_LINK, false);
    }

    /** The guest to upgrade, or 0. */
    public long getUserIdToUpgrade() {
        return getIntent().getLongExtra(EXTRA_USER_ID, 0L);
    }

    /** Stores the signed-in or newly registered user's account and closes the screen. */
    public void finishRegistration(AuthInfo info, String email, String password) {
        hideProgress();
        AccountManagerAuthClient.saveAccount(this, getIntent().getStringExtra(EXTRA_ACCOUNT_TYPE), info, email, password);
        // Set before the report and before finish, because finish reports a cancel with nulls
        // while this is still false.
        resultReported = true;
        AccountManagerAuthClient.onAuthScreenClosed(email, password);
        finish();
    }

    /** The guest is now registered: its account is replaced by the registered one. */
    public void finishUpgrade(AuthInfo info) {
        // The credentials come from info itself, which the register service fills with the
        // password it sent.
        finishRegistration(info, info.email, info.password);
    }

    public void showErrorMessage(int errorCode, String errorMessage) {
        hideProgress();
        DialogUtils.showMessage(this, getString(R.string.app_name), errorMessage, true);
    }

    @Override
    public void finish() {
        // Covers back, showWelcome and every other way of closing that did not pass through
        // finishRegistration.
        if (!resultReported) {
            resultReported = true;
            AccountManagerAuthClient.onAuthScreenClosed(null, null);
        }
        super.finish();
    }

    @Override
    public Point getScreenSize() {
        return new Point(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
    }
}
