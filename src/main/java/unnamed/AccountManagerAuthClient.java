/*
 * Keeps the app's single sign-in account in Android's AccountManager and turns it into an
 * authenticated session on the shared ApiClient. checkAccounts finds the account, then either
 * reuses the stored token or signs in with the stored password, puts the token on the ApiClient
 * and reports through reportFound. createAnonymousAccount asks the server for a guest user and
 * stores it with saveAccount. showAuthScreen parks this client in a static slot so that the
 * screen's static onAuthScreenClosed call can route its result back, and only the client that
 * opened the screen last receives it. Every outcome skips a null listener, so setAuthListener must
 * come first.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvono.common.activity.VtAccountAuthenticatorActivity;
import com.obvono.common.data.AuthInfo;
import com.obvono.learningtools.LearningToolsApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AuthClient over Android's AccountManager: one account per user, named by email, holding the
 * password, the server's token and the user id.
 */
public class AccountManagerAuthClient implements AuthClient {
    /**
     * Keys of the account's user data; both values are stored as strings, written by saveAccount
     * and read back by reportFound and findAccount(long).
     */
    public static final String USER_ID = "userId";
    public static final String REGISTERED = "registered";

    /** The client whose auth screen is open; it receives the screen's result. */
    private static AccountManagerAuthClient waitingClient;

    public final Activity activity;
    public final String accountType;
    public final AccountManager accountManager;
    public final ApiClient api;
    /**
     * While null, every result of this client is silently dropped.
     */
    public AuthListener listener;

    public AccountManagerAuthClient(Activity activity, String accountType) {
        this.activity = activity;
        this.accountType = accountType;
        this.accountManager = AccountManager.get(activity);
        // The application-wide client, so a token set here is sent with every later request in the
        // app.
        this.api = LearningToolsApplication.getInstance().getApiClient();
    }

    @Override
    public void setAuthListener(AuthListener listener) {
        this.listener = listener;
    }

    @Override
    public void checkAccounts(boolean refreshToken, String email) {
        final Account account = findAccount(email);
        if (account == null) {
            if (listener != null) listener.onNoAccount();
            return;
        }
        // refreshToken true skips the stored token and forces a password sign-in; a stored token
        // avoids any network call.
        String token = refreshToken ? null : accountManager.peekAuthToken(account, accountType);
        if (token != null) {
            api.setToken(token);
            reportFound(account);
            return;
        }
        // No usable token: signs in with the account name and the password kept in AccountManager.
        JSONObject body = new JSONObject();
        try {
            body.put("email", account.name);
            body.put("password", accountManager.getPassword(account));
        } catch (JSONException e) {
            // put with string keys is not expected to fail, so the checked exception becomes an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        api.post("auth/signin", body, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                // optString gives an empty string when the answer has no token field, and that
                // value is stored and used as is.
                String newToken = ((JSONObject) result).optString("token");
                // The token is stored before reporting, so a later checkAccounts(false, ...) finds
                // it with peekAuthToken and skips the sign-in.
                accountManager.setAuthToken(account, accountType, newToken);
                api.setToken(newToken);
                reportFound(account);
            }

            @Override
            public void onFailure(int status, String message) {
                if (listener != null) listener.onError(message);
            }
        });
    }

    private void reportFound(Account account) {
        if (listener == null) return;
        // parseBoolean is true only for "true" in any case, so a missing or other REGISTERED value
        // takes the guest branch.
        long userId = Long.parseLong(accountManager.getUserData(account, USER_ID));
        boolean registered = Boolean.parseBoolean(accountManager.getUserData(account, REGISTERED));
        if (registered) {
            listener.onRegisteredAccountFound(userId, account.name, true);
        } else {
            listener.onGuestAccountFound(userId, account.name, false);
        }
    }

    @Override
    public void createAnonymousAccount() {
        api.post("users/guest", new JSONObject(), new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                AuthInfo info = AuthInfo.fromJson((JSONObject) result);
                // saveAccount drops any earlier account; the listener then gets the generated
                // email and password through the same callback the auth screen uses.
                saveAccount(activity, accountType, info, info.email, info.password);
                if (listener != null) listener.onAccountCreated(info.email, info.password);
            }

            @Override
            public void onFailure(int status, String message) {
                if (listener != null) listener.onError(message);
            }
        });
    }

    @Override
    public void showAuthScreen(Long userId, VtAccountAuthenticatorActivity.AuthMode mode, boolean showReturnLink, String trademarkDisclaimerBlurb) {
        // Static because the auth screen reports through the static onAuthScreenClosed, not
        // through this instance.
        waitingClient = this;
        Intent intent = new Intent(activity, VtAccountAuthenticatorActivity.class);
        intent.putExtra(VtAccountAuthenticatorActivity.EXTRA_ACCOUNT_TYPE, accountType);
        intent.putExtra(VtAccountAuthenticatorActivity.EXTRA_MODE, mode.name());
        // A null userId travels as 0L, because an Intent extra cannot hold a null long.
        intent.putExtra(VtAccountAuthenticatorActivity.EXTRA_USER_ID, userId == null ? 0L : userId);
        intent.putExtra(VtAccountAuthenticatorActivity.EXTRA_RETURN_LINK, showReturnLink);
        intent.putExtra(VtAccountAuthenticatorActivity.EXTRA_BLURB, trademarkDisclaimerBlurb);
        activity.startActivity(intent);
    }

    /** Called by the auth screen as it closes: the added account, or null email when cancelled. */
    public static void onAuthScreenClosed(String email, String password) {
        // Reading and clearing the slot makes a second close call do nothing; with no client or no
        // listener the result is dropped.
        AccountManagerAuthClient client = waitingClient;
        waitingClient = null;
        if (client == null || client.listener == null) return;
        if (email == null) {
            client.listener.onAuthCancelled();
        } else {
            client.listener.onAccountCreated(email, password);
        }
    }

    @Override
    public void invalidateToken(long userId) {
        Account account = findAccount(userId);
        if (account != null) {
            // Invalidating the stored token makes the next checkAccounts sign in again with the
            // password.
            accountManager.invalidateAuthToken(accountType, accountManager.peekAuthToken(account, accountType));
        }
        // The shared client loses its token even when no account matches the id.
        api.setToken(null);
    }

    @Override
    public void removeAccount(long userId) {
        Account account = findAccount(userId);
        // Removing the account also removes its password, token and user data; an unknown id does
        // nothing.
        if (account != null) accountManager.removeAccountExplicitly(account);
    }

    private Account findAccount(String email) {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        for (Account account : accounts) {
            // A null email matches the first account of the type; otherwise names compare ignoring
            // case, e.g. "Ann@x" matches "ann@x". No accounts gives null.
            if (email == null || email.equalsIgnoreCase(account.name)) return account;
        }
        return null;
    }

    private Account findAccount(long userId) {
        for (Account account : accountManager.getAccountsByType(accountType)) {
            // Compares string forms: userId 42 matches user data "42".
            if (String.valueOf(userId).equals(accountManager.getUserData(account, USER_ID))) return account;
        }
        return null;
    }

    /** Stores the account for the signed-in user, replacing the one before: the app keeps one account. */
    public static void saveAccount(Context context, String accountType, AuthInfo info, String email, String password) {
        AccountManager manager = AccountManager.get(context);
        // Every account of the type is removed first, so at most one remains afterwards.
        for (Account old : manager.getAccountsByType(accountType)) {
            manager.removeAccountExplicitly(old);
        }
        Account account = new Account(email, accountType);
        manager.addAccountExplicitly(account, password, null);
        manager.setUserData(account, USER_ID, String.valueOf(info.userId));
        // Stores the opposite of guest: a guest user is saved with REGISTERED "false".
        manager.setUserData(account, REGISTERED, String.valueOf(!info.guest));
        manager.setAuthToken(account, accountType, info.token);
    }
}
