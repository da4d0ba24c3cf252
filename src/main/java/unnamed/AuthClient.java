/*
 * Callers set the listener and then call one operation, which reports back through one listener
 * method, possibly later on the main thread.
 */
package unnamed;

import com.obvono.common.activity.VtAccountAuthenticatorActivity;

/**
 * Finds, creates and authenticates the app's accounts, and opens the sign-in / register screen.
 * Results arrive through the AuthListener.
 */
public interface AuthClient {

    interface AuthListener {
        void onNoAccount();

        void onAccountCreated(String email, String password);

        /**
         * Both found callbacks carry the flag; the AccountManager client passes true here and
         * false to onGuestAccountFound.
         */
        void onRegisteredAccountFound(long userId, String email, boolean registered);

        void onGuestAccountFound(long userId, String email, boolean registered);

        void onAuthCancelled();

        void onError(String message);
    }

    void setAuthListener(AuthListener listener);

    /**
     * Looks up the account for email (any account when null) and authenticates it; refreshToken asks
     * the server for a new token even when one is stored.
     */
    void checkAccounts(boolean refreshToken, String email);

    void createAnonymousAccount();

    /** userId is the guest to upgrade when registering, or null. */
    void showAuthScreen(Long userId, VtAccountAuthenticatorActivity.AuthMode mode, boolean showReturnLink, String trademarkDisclaimerBlurb);

    /**
     * Accounts are matched by the stored user id here, not by email.
     */
    void invalidateToken(long userId);

    void removeAccount(long userId);
}
