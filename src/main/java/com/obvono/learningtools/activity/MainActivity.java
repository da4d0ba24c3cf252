/*
 * Runs app start-up as a chain of callbacks. onResume checks connectivity and starts the account
 * check, and the auth client reports the outcome through the AuthListener methods: no account
 * leads to an anonymous account or the sign-in screen, a new guest leads to the register screen,
 * and a registered user or a returning guest leads to authSuccessful, which stores the user and
 * asks userManager to load it. Event-bus handlers then sync the user if needed, run the setup
 * loader and end with the question-of-the-day prompt and Find Tutor. The flags needToRetry,
 * anonCreateFailed and fromOnboarding, plus the pending fields, carry state between these
 * callbacks. Drawer actions and incoming intents are routed to activities through
 * targetActivities.
 */
package com.obvono.learningtools.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.microsoft.appcenter.crashes.Crashes;
import com.obvono.common.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.AccountManagerAuthClient;
import unnamed.ActionDispatcher;
import unnamed.AppCenterLauncher;
import unnamed.AppEvents;
import unnamed.AuthClient;
import unnamed.AuthUiListener;
import unnamed.CrashAttachment;
import unnamed.CrashListener;
import unnamed.CrashReport;
import unnamed.DeepLinkClient;
import unnamed.DeepLinkError;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.FindTutorQuota;
import unnamed.InitialDrawerEvent;
import unnamed.Logger;
import unnamed.NetworkHelper;
import unnamed.SetupLoader;
import unnamed.SyncManager;
import unnamed.SyncRequest;
import unnamed.UsageEvent;
import unnamed.UserAction;
import unnamed.UserDataController;
import unnamed.UserProfile;
import unnamed.UserSession;

public class MainActivity extends VTActivity implements AuthClient.AuthListener, AuthUiListener {

    /**
     * Maps target names to activity classes for navigateTo (drawer actions) and onNewIntent (the
     * targetName extra). A name with no entry gives null, and both callers then start nothing.
     */
    public static final Map<String, Class<?>> targetActivities = new HashMap<>();

    static {
        targetActivities.put("DiagnosticTest", DiagnosticTestListDrawerActivity.class);
        targetActivities.put("PracticeTest", PracticeTestListDrawerActivity.class);
        targetActivities.put("TestTaken", TestTakenActivity.class);
        targetActivities.put("LearnByConcept", LearnConceptListDrawerActivity.class);
        targetActivities.put("FlashcardByConcept", FlashcardConceptListDrawerActivity.class);
        targetActivities.put("FlashcardMaker", FlashcardMakerDrawerActivity.class);
        targetActivities.put("FindTutor", FindTutorDrawerActivity.class);
    }

    @Inject
    public AppEvents userManager;

    @Inject
    public SyncManager<UserProfile> userSync;

    /**
     * Kept in a field so that onDestroy removes the same instance that onCreate added. Each
     * callback passes its work through runOnUiThread because it changes progress, dialogs or the
     * auth chain.
     */
    public SyncManager.Listener<UserProfile> userSyncListener;

    @Inject
    public SetupLoader setupLoader;

    @Inject
    public ActionDispatcher eventBusRegistry;

    @Inject
    public UserDataController sharedPrefs;

    /**
     * The same instance is handed to userSync.prepare on every UserSyncEvent.
     */
    public final SyncRequest syncSource = new SyncRequest();
    public AuthClient authClient;
    /**
     * Starts true in onCreate so the first onResume authenticates. checkConnectivityAndAuth clears
     * it when online and sets it again when offline, so the next onResume retries.
     */
    public boolean needToRetry;
    /**
     * Holds the no-connection dialog from checkConnectivityAndAuth, so that onResume can dismiss
     * it before retrying and dialogs don't pile up.
     */
    public AlertDialog loginDialog;
    /**
     * Set when a new guest is sent to the register screen. While true, onResume does not start
     * another account check and leaves the next step to the auth callbacks; this class never sets
     * it back to false.
     */
    public boolean fromOnboarding = false;
    /**
     * Set to true just before createAnonymousAccount is called, so it really records that creation
     * was attempted. A second onNoAccount then shows an error instead of trying again, and
     * onGuestAccountFound treats the guest it finds as the one just created.
     */
    public boolean anonCreateFailed = false;
    /**
     * Read from the "shouldNotCreateAnonymousUser" extra in onCreate. When true, having no account
     * leads straight to the sign-in screen.
     */
    public boolean shouldNotCreateAnonymous = false;

    // auth data kept while the first-run registration prompt is shown,
    // so the auth chain can continue once the prompt is cancelled
    public Long pendingUserId = null;
    /**
     * All three fields are set together in onGuestAccountFound and cleared together in
     * authSuccessful. onAuthCancelled resumes the chain only when all three are non-null.
     */
    public String pendingUserName = null;
    public Boolean pendingRegisterPrompt = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        // Injection must run before eventBusRegistry.register and userSync.addListener below,
        // because those injected fields are null until this call.
        LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this)).inject(this);

        String appCenterId = getString(R.string.app_var_app_center_id_live);

        Logger.debug(
                "Starting appcenter crash reporting id = %s",
                appCenterId
        );

        // Starts crash reporting with the id taken from resources. The listener that adds user
        // details to reports is set later, in onResume.
        AppCenterLauncher.start(
                getApplication(),
                appCenterId,
                Crashes.class
        );

        shouldNotCreateAnonymous = getIntent().getBooleanExtra("shouldNotCreateAnonymousUser", false);

        // Registers the @Subscribe handlers of this class. onDestroy unregisters them.
        eventBusRegistry.register(this);

        userSyncListener = new SyncManager.Listener<UserProfile>() {
            @Override
            public void onSyncProgress(final int messageId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(messageId);
                    }
                });
            }

            @Override
            public void onSyncComplete(UserProfile updatedUser) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // next point in process
                        Logger.debug("user sync complete!");
                        continueSetup();
                    }
                });
            }

            @Override
            public void onSyncError(UserProfile cachedUser, final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("user sync error! message: %s", errorMessage);
                        hideProgress();
                        DialogUtils.showMessage(
                                MainActivity.this,
                                MainActivity.this.getString(R.string.app_name),
                                errorMessage,
                                true
                        );
                    }
                });
            }

            @Override
            public void onUnauthorized() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("user sync finished because unauthorized!");
                        hideProgress();
                        reauthorizeUser();
                    }
                });
            }
        };

        userSync.addListener(userSyncListener);

        // The account type given here is the same one removeAccounts uses to find accounts to
        // delete.
        authClient = new AccountManagerAuthClient(this, "com.obvono.mobile");
        authClient.setAuthListener(this);

        // Makes the first onResume run checkConnectivityAndAuth even if a current user already
        // exists.
        needToRetry = true;
    }

    @Override
    public void onDestroy() {
        // Removes the sync listener and the bus registration so that late sync results or events
        // do not reach a destroyed activity.
        userSync.removeListener(userSyncListener);

        eventBusRegistry.unregister(this);

        loginDialog = null;
        super.onDestroy();
    }

    /**
     * Builds a one-line summary for the sending-failed log, for example an id of 7 gives
     * "crash-id=7;stack=" followed by the stack trace.
     */
    public final String formatCrashReport(CrashReport report) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("crash-id=").append(report.getId());
        stringBuilder.append(";stack=").append(report.getStackTrace());
        return stringBuilder.toString();
    }

    /**
     * Either sync first, in which case continueSetup follows from onSyncComplete, or go
     * straight to setup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.UserSyncEvent event) {
        // must set syncSource before checking whether a sync is required
        userSync.prepare(syncSource, event.user);

        // When a sync is needed, the listener's onSyncComplete later calls continueSetup;
        // onSyncError shows a dialog and onUnauthorized calls reauthorizeUser.
        if (userSync.isSyncRequired(3600L)) {
            Logger.debug("user sync required...");
            // The progress shown here is not hidden by onSyncComplete; it stays up until a setup
            // loader result or an error handler hides it.
            showProgress(R.string.progress_sync_user);
            userSync.sync();
        } else {
            Logger.debug("No user sync required, continue with chain of setup");
            continueSetup();
        }
    }

    /**
     * Shows progress and starts the account check. Its result arrives through onNoAccount,
     * onGuestAccountFound, onRegisteredAccountFound or onError rather than as a return value.
     */
    public final void authenticateUser() {
        showProgress(com.obvono.learningtools.geometry.R.string.progress_auth_user);

        try {
            // A SecurityException from the account check is caught and its message is put into the
            // friendly text with String.format.
            authClient.checkAccounts(false, null);
        } catch (SecurityException ex) {
            DialogUtils.showMessage(
                    this,
                    getString(R.string.app_name),
                    String.format(getString(R.string.auth_security_exception_friendly_message), ex.getMessage()),
                    true
            );
        }
    }

    /**
     * Last step of start-up. It posts InitialDrawerEvent on the bus before starting the Find Tutor
     * screen.
     */
    public final void openFindTutor() {
        eventBusRegistry.post(new InitialDrawerEvent());
        startActivity(new Intent(this, FindTutorDrawerActivity.class));
    }

    /*
    Removes every VT account from the AccountManager.
     */
    public final void removeAccounts() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("com.obvono.mobile");

        for (Account a : accounts) {
            // On API 22 and above, removeAccountExplicitly deletes the account at once. Older
            // versions call removeAccount with no callback or handler, so the result is not
            // awaited before the loop goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Logger.debug("removeAccountExplicitly");
                accountManager.removeAccountExplicitly(a);
            } else {
                Logger.debug("removeAccount");

                accountManager.removeAccount(a, null, null);
            }
        }
    }

    /**
     * Both buttons run the same steps and differ only in the analytics text and the saved
     * notification choice. Each records a usage event, saves the choice, requests the question of
     * the day and then opens Find Tutor.
     */
    public final void showQotdDialog() {
        AlertDialog.Builder builder = DialogUtils.createBuilder(this);

        builder.setTitle(R.string.title_dialog_qotd_prompt);
        // Start-up goes on from the buttons only, so the prompt can't be dismissed without a choice.
        builder.setCancelable(false);

        builder.setPositiveButton(
                getString(R.string.button_qotd_allow),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        // onClick already runs on the main thread, so runOnUiThread runs this
                        // block right away.
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // go wait progress
                                        showProgress(R.string.progress_loading);
                                        UsageEvent event = new UsageEvent.EventBuilder()
                                                .setScreen(UsageEvent.EventScreen.DrawerMenu)
                                                .setLevel(UsageEvent.Level.Info)
                                                .setCategory(UsageEvent.Category.Notification)
                                                .setField(UsageEvent.EventField.Value, "Notifications allowed")
                                                .build();
                                        analyticsTracker.track(event);
                                        // The choice is saved before requestQotd is handed
                                        // sharedPrefs.
                                        sharedPrefs.setNotificationsAllowed(true);

                                        // go onward with business!
                                        UserDataController.requestQotd(
                                                sharedPrefs,
                                                LearningToolsApplication.getInstance().getApiClient()
                                        );
                                        hideProgress();
                                        openFindTutor();
                                    }
                                }
                        );
                    }
                }
        );

        builder.setNegativeButton(
                getString(R.string.button_qotd_decline),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // go wait progress
                                        showProgress(R.string.progress_loading);
                                        UsageEvent event = new UsageEvent.EventBuilder()
                                                .setScreen(UsageEvent.EventScreen.DrawerMenu)
                                                .setLevel(UsageEvent.Level.Info)
                                                .setCategory(UsageEvent.Category.Notification)
                                                .setField(UsageEvent.EventField.Value, "Notifications not allowed")
                                                .build();
                                        analyticsTracker.track(event);

                                        // go onward with business!
                                        sharedPrefs.setNotificationsAllowed(false);
                                        UserDataController.requestQotd(
                                                sharedPrefs,
                                                LearningToolsApplication.getInstance().getApiClient()
                                        );
                                        hideProgress();
                                        openFindTutor();
                                    }
                                }
                        );
                    }
                }
        );

        AlertDialog dialog = builder.create();
        // The message goes into an inflated wrap_text view so that long prompt text wraps. The
        // view is set after create and before show.
        View dialogView = dialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);

        TextView wrap = (TextView) dialogView.findViewById(R.id.wrap_text);
        wrap.setText(getString(R.string.dialog_qotd_prompt));

        dialog.setView(dialogView);
        dialog.show();
    }

    @Override
    public void onNoAccount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Three outcomes: the sign-in screen when anonymous creation is turned off, one
                // attempt at creating an anonymous account, or an error dialog if no account shows
                // up after that attempt.
                if (shouldNotCreateAnonymous) {
                    Logger.debug("No account exists... signaled to not create anonymous account, show signin.");
                    hideProgress();
                    authClient.showAuthScreen(null, VtAccountAuthenticatorActivity.AuthMode.SIGNIN,true,getString(R.string.trademark_disclaimer_blurb));
                } else {
                    Logger.debug("Conditionally create anonymous...");
                    if (!anonCreateFailed) {
                        showProgress(com.obvono.learningtools.geometry.R.string.progress_auth_create_anon);
                        // The flag is set before the call, which limits the attempts to one. For
                        // example, the first onNoAccount creates the account, onAccountCreated
                        // checks again, and if that check reports no account once more, this
                        // branch now shows the error.
                        anonCreateFailed = true;

                        authClient.createAnonymousAccount();
                    } else {
                        Logger.error("Failed to create an anonymous account!");
                        hideProgress();
                        DialogUtils.showMessage(
                                MainActivity.this,
                                MainActivity.this.getString(R.string.app_name),
                                MainActivity.this.getString(R.string.error_unable_create_anon),
                                true
                        );
                    }
                }
            }
        });
    }

    /*
    Clear the ability to rely on cached user data and force re-entry.
     */
    public final void reauthorizeUser() {
        UserProfile user = UserSession.getCurrentUser();

        // A registered user has their token invalidated and goes through the connectivity check
        // and auth again. A guest is sent to sign in. With no current user, every account of this
        // type is removed and the activity closes.
        if (user != null) {
            if (!user.isGuest()) {
                authClient.invalidateToken(user.getId());
                checkConnectivityAndAuth();
            } else {
                /* Logged into temp account, prompt sign in */
                authClient.showAuthScreen(null, VtAccountAuthenticatorActivity.AuthMode.SIGNIN,true, getString(R.string.trademark_disclaimer_blurb));
            }
        } else {
            Logger.warn("Attempting to re-authorize, but no current user.  Remove all VT accounts. Close app.");

            removeAccounts();

            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.UserSaveFailedEvent e) {
        // ERROR_NO_USER is ignored completely, and any progress stays on screen.
        if (e.code == AppEvents.ERROR_NO_USER) return;

        hideProgress();

        // ERROR_UNAUTHORIZED leads to reauthorizeUser; any other code shows the event's message.
        if (e.code == AppEvents.ERROR_UNAUTHORIZED) {
            // clears any cached data and forces relogin
            reauthorizeUser();
        } else {
            DialogUtils.showMessage(
                    this,
                    getString(R.string.app_name),
                    e.errorMessage,
                    true
            );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetupLoader.SuccessEvent success) {
        // Loader results meant for a different requester are ignored. continueSetup passes this
        // activity as the requester.
        if (!success.isFor(this)) return;

        hideProgress();

        // True when at least one subject came back; for example, an empty list stores false.
        sharedPrefs.setPromoEnabledSubjectsExist(success.subjects.size() > 0);
        Logger.debug("sharedPref.getPromoEnabledSubjectsExist: %s", sharedPrefs.getPromoEnabledSubjectsExist());

        checkQotdPrompt();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetupLoader.FailureEvent failure) {
        if (!failure.isFor(this)) return;

        hideProgress();
        DialogUtils.showMessage(
                this,
                getString(R.string.app_name),
                failure.message,
                true
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserAction mc) {
        // "ExitApp" and "SignInAnotherUser" are handled here. Any other action is treated as a
        // targetActivities key, and an unknown key only hides progress inside navigateTo.
        String action = mc.action;
        if ("ExitApp".equals(action)) {
            finish();
        } else if ("SignInAnotherUser".equals(action)) {
            authClient.showAuthScreen(null, VtAccountAuthenticatorActivity.AuthMode.SIGNIN,true,getString(R.string.trademark_disclaimer_blurb));
        } else {
            navigateTo(action);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls, such as the deep-link data read in onStart, see
        // this intent and not the one that first started the activity.
        setIntent(intent);

        String targetName = intent.getStringExtra("targetName");

        if (targetName != null) {
            Class<?> targetActivity = targetActivities.get(targetName);

            if (targetActivity != null) {
                Intent start = new Intent(this, targetActivity);
                // getExtras is non-null here, because getStringExtra returned a targetName. All
                // the extras are passed on to the target activity.
                start.putExtras(intent.getExtras());
                startActivity(start, ActivityOptions.makeCustomAnimation(
                        this,
                        R.anim.enter_from_right,
                        R.anim.exit_to_left
                ).toBundle());
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume. For each report it attaches one text file with the build type,
        // package name and current user.
        Crashes.setListener(new CrashListener() {
            @Override
            public void onSendingFailed(CrashReport report, Exception e) {
                Logger.error("crash.onSendingFailed: %s - %s report:%s", e.getClass().getSimpleName(), e.getMessage(), formatCrashReport(report));
            }

            @Override
            public Iterable<CrashAttachment> getAttachments(CrashReport report) {
                // The build type is always reported as "release".
                String buildType = "release";
                String packageName = MainActivity.this.getPackageName();
                // These stay as the text "null" when there is no userManager or no current user. A
                // user with id 42 and uid u1 gives "buildtype=release user.id=42 user.uid=u1
                // packageName=" followed by the package name.
                String userId = "null";
                String userUid = "null";

                if (userManager != null) {
                    UserProfile user = userManager.getCurrentUser();

                    if (user != null) {
                        userId = Long.toString(user.getId());
                        userUid = user.getUid();
                    }
                }

                CrashAttachment details = CrashAttachment.fromText(
                        String.format(
                                "buildtype=%s user.id=%s user.uid=%s packageName=%s",
                                buildType,
                                userId,
                                userUid,
                                packageName
                        ),
                        "user_details.txt"
                );
                return Arrays.asList(details);
            }
        });

        // Without an application instance, the auth chain is not started.
        if (LearningToolsApplication.getInstance() == null) return;

        // Auth runs again when a retry is pending or when there is no current user. For example,
        // returning from an offline state finds needToRetry true and tries again.
        if (needToRetry || (UserSession.getCurrentUser() == null)) {
            Logger.debug("Attempt reauthorize user with needToRetry of %b and getUser is %s", needToRetry, UserSession.getCurrentUser() == null ? "<null>" : "not null");

            if (loginDialog != null && loginDialog.isShowing()) loginDialog.dismiss();

            loginDialog = null;

            // back from the registration prompt: the auth client listener decides what happens next
            if (fromOnboarding) {
                Logger.debug("Back from onboarding, let authclient listener control what happen next");
            } else {
                checkConnectivityAndAuth();
            }
        }
    }

    /**
     * When online, it clears needToRetry and authenticates. When offline, it sets needToRetry and
     * keeps the dialog, so the next onResume dismisses it and tries again.
     */
    public final void checkConnectivityAndAuth() {
        if (NetworkHelper.isConnected(this)) {
            needToRetry = false;

            authenticateUser();
        } else {
            needToRetry = true;
            loginDialog = NetworkHelper.showNoConnectionDialog(this, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        DeepLinkClient branch = DeepLinkClient.getInstance();
        // The deep-link session is started on every onStart with the current intent's data. Its
        // result is only logged and does not change the start-up chain.
        branch.initSession(new DeepLinkClient.InitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, DeepLinkError error) {
                if (error == null) {
                    if (referringParams == null) {
                        Logger.error("(Branch) Empty parameter set");
                    }
                } else {
                    Logger.error("(Branch) Init failed %s", error.getMessage());
                }
            }
        }, getIntent().getData(), this);
    }

    @Override
    public void onAuthCancelled() {
        Logger.debug("AuthListener:onAuthCancelled: finish activity");

        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // if we're canceling the activity when we were in the midst of first-run
                        // anon user registration, continue to next step in the chain
                        if ((pendingUserId != null) && (pendingUserName != null) && (pendingRegisterPrompt != null)) {
                            Logger.debug("we are returning from first anon user register prompt - continue with auth success");

                            // authSuccessful clears the pending fields, so a later cancel finishes
                            // the activity instead of repeating this path.
                            authSuccessful(pendingUserId, pendingUserName, pendingRegisterPrompt);
                        } else {
                            Logger.debug("auth cancel, not pending first anon user register prompt, just finish");
                            finish();
                        }
                    }
                }
        );
    }

    @Override
    public void onError(final String message) {
        Logger.debug("AuthListener:onError: %s", message);

        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        DialogUtils.showMessage(
                                MainActivity.this,
                                MainActivity.this.getString(R.string.app_name),
                                message,
                                true
                        );
                    }
                }
        );
    }

    @Override
    public void onAccountCreated(final String email, final String password) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Account created: %s! check for accounts again...", email);

                        // Checks the accounts again, passing the new email, so the fresh account
                        // comes back through one of the account-found callbacks.
                        authClient.checkAccounts(false,email);
                    }
                }
        );
    }

    /*
        On getting a registered user account, setup volley token and sync user,
        then return to authClient chain
     */
    @Override
    public void onRegisteredAccountFound(final long userId,final String email,final boolean regNess) {
        Logger.debug("onFoundRegisteredUserAccount! setting auth token...");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress is hidden here because authSuccessful shows its own progress message
                // next.
                hideProgress();
                authSuccessful(userId,email,regNess);
            }
        });
    }

    /*
    On Guest Account found -
        a freshly created guest account is sent to the registration prompt.
     */
    @Override
    public void onGuestAccountFound(final long userId, final String email, final boolean regNess) {
        Logger.debug("onFoundGuestUserAccount! setting auth token...");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();

                /*
                    If we just created the anonymous account (got there after no account when we asked for one), then we
                    should redirect to registerVT for this one since we know the only other way to auth us is to register
                 */
                if (anonCreateFailed) {
                    Logger.debug("found guest account that we just created, route to register with return as current link");
                    // fromOnboarding keeps onResume from starting another account check when the
                    // user returns from the register screen. The pending fields let
                    // onAuthCancelled carry on with this guest if registration is cancelled.
                    fromOnboarding = true;
                    pendingUserId = userId;
                    pendingUserName = email;
                    pendingRegisterPrompt = regNess;

                    authClient.showAuthScreen(userId, VtAccountAuthenticatorActivity.AuthMode.REGISTER, true,getString(R.string.trademark_disclaimer_blurb));
                } else {
                    /*
                    OTHERWISE don't bother with onboarding, continue on with the same flow - sync, and start promo if exists
                     */
                    authSuccessful(userId, email, regNess);
                }
            }
        });
    }

    public final void authSuccessful(long userId,String userName,boolean regNess) {
        Logger.debug("authSuccessful: set volley token and establish user");
        // This user is now the one signed in, so a later cancelled auth screen has no guest to resume.
        pendingUserId = null;
        pendingUserName = null;
        pendingRegisterPrompt = null;

        // The user id, name and regNess are saved to preferences and to the tutor quota before the
        // session id is set.
        sharedPrefs.setUserId(userId);
        sharedPrefs.setUserName(userName);
        sharedPrefs.setRegNess(regNess);
        FindTutorQuota.getInstance().setUser(userName, regNess); // For find tutor quota

        // Loaded user id from our server... set it for this session
        // invoked by authListener callback
        UserSession.setUserId(userId);

        // UserSession gets the id first, because loadUser is given UserSession.getUserId(). The
        // progress stays up until a later step hides it.
        showProgress(R.string.progress_user_initialize);
        userManager.loadUser(UserSession.getUserId());
    }

    public final void continueSetup() {
        // Passes this activity as the requester; the SuccessEvent and FailureEvent handlers match
        // results to it with isFor(this).
        setupLoader.start(this);
    }

    /*
        Setup is complete; prompt once for question of the day notifications, then open Find Tutor
     */
    public final void checkQotdPrompt() {
        // once they have visited this screen once, don't prompt again
        if (!sharedPrefs.isQotdPromptShown()) {
            // The flag is saved before the dialog opens, so the prompt is not shown again even if
            // the app closes while it is open.
            sharedPrefs.setQotdPromptShown(true);
            showQotdDialog();
        } else {
            // go ahead and request the qotd "silently" anyway
            UserDataController.requestQotd(sharedPrefs, LearningToolsApplication.getInstance().getApiClient());
            openFindTutor();
        }
    }

    public final void navigateTo(String target) {
        // Progress is hidden first, whether the screen opens, the name is unknown or the
        // no-connection dialog appears.
        hideProgress();

        if (NetworkHelper.isConnected(this)) {
            Class<?> targetActivity = targetActivities.get(target);

            if (targetActivity != null) {
                Intent start = new Intent(this, targetActivity);
                // Marks the started screen as opened from the drawer.
                start.putExtra("launchFromDrawer", true);

                startActivity(start);
            }
        } else {
            // The dialog cannot be cancelled, so the user has to pick exit, retry or settings. The
            // retry and settings listeners both receive this activity and the target name.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.title_connectivity))
                    .setCancelable(false)
                    .setNegativeButton(R.string.button_exit_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    })
                    .setNeutralButton(R.string.button_retry, new RetryListener(this, target))
                    .setPositiveButton(R.string.button_settings, new SettingsRetryListener(this, target));

            AlertDialog alertDialog = builder.create();
            View dialogView = alertDialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);

            TextView wrap = (TextView) dialogView.findViewById(R.id.wrap_text);
            wrap.setText(getString(R.string.no_network));

            alertDialog.setView(dialogView);
            alertDialog.show();
        }
    }
}
