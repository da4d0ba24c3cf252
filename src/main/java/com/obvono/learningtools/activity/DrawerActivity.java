/*
 * Base screen for activities that share the navigation drawer: it builds the drawer rows, turns
 * taps on them into navigation, profile dialogs or account actions, and keeps the final sign-in
 * row in step with whether the session is a guest. setupDrawer has to run after onCreate has
 * injected the controllers and loaded promoItems, because the toggle, adapter and rows it creates
 * are then used by onPostCreate, onOptionsItemSelected and updateSignInItem. User-data work such
 * as syncing, saving or erasing is started through userDataController with a progress indicator,
 * and the onEvent handlers registered on the dispatcher in onCreate hide it again on the main
 * thread. Back presses use a three-second double-press window before posting an exit action.
 */
package com.obvono.learningtools.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.obvono.common.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.adapter.DrawerAdapter;
import com.obvono.learningtools.dialog.ProfileDialog;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AccountManagerAuthClient;
import unnamed.ActionDispatcher;
import androidx.appcompat.app.AlertDialog;
import unnamed.AppEvents;
import unnamed.AuthClient;
import unnamed.AuthUiListener;
import androidx.core.content.ContextCompat;
import unnamed.DialogUtils;
import unnamed.DrawerEntry;
import unnamed.DrawerModule;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentManager;
import unnamed.InitialDrawerEvent;
import unnamed.Logger;
import unnamed.Navigation;
import unnamed.NavigationListener;
import unnamed.PromoItem;
import unnamed.SpanFormatter;
import unnamed.UsageEvent;
import unnamed.UserAction;
import unnamed.UserDataController;
import unnamed.UserProfile;
import unnamed.UserSession;

public class DrawerActivity extends VTActivity implements AuthUiListener, NavigationListener, AuthClient.AuthListener, ProfileDialog.ResultListener {

    /**
     * Static, so it is shared by every drawer activity in the process; skipInitialPass sets it to
     * false on its first call and nothing here sets it back to true.
     */
    public static boolean firstLaunch = true;

    /**
     * Activity class that openDestination starts for each Navigation destination; a destination
     * with no entry makes openDestination do nothing.
     */
    public static Map<Navigation.Destination, Class> activityByDestination = new HashMap<>();
    static {
        activityByDestination.put(Navigation.Destination.DiagnosticTestList, DiagnosticTestListDrawerActivity.class);
        activityByDestination.put(Navigation.Destination.PracticeTestList, PracticeTestListDrawerActivity.class);
        activityByDestination.put(Navigation.Destination.PracticeTest, PracticeTestActivity.class);
        activityByDestination.put(Navigation.Destination.TestTakenList, TestTakenActivity.class);
        activityByDestination.put(Navigation.Destination.QuestionDay, QuestionDayActivity.class);
        activityByDestination.put(Navigation.Destination.LearnConceptList, LearnConceptListDrawerActivity.class);
        activityByDestination.put(Navigation.Destination.LearnConcept, LearnConceptActivity.class);
        activityByDestination.put(Navigation.Destination.FlashcardConceptList, FlashcardConceptListDrawerActivity.class);
        activityByDestination.put(Navigation.Destination.FlashcardConcept, FlashcardConceptActivity.class);
        activityByDestination.put(Navigation.Destination.FlashcardMaker, FlashcardMakerDrawerActivity.class);
        activityByDestination.put(Navigation.Destination.FlashcardEdit, FlashcardEditActivity.class);
        activityByDestination.put(Navigation.Destination.FlashcardPractice, FlashcardPracticeActivity.class);
        activityByDestination.put(Navigation.Destination.TestResults, ResultsViewActivity.class);
        activityByDestination.put(Navigation.Destination.FindTutor, FindTutorDrawerActivity.class);
        activityByDestination.put(Navigation.Destination.TutorList, TutorListActivity.class);
        activityByDestination.put(Navigation.Destination.SelectTutorSubject, SelectTutorSubjectActivity.class);
        activityByDestination.put(Navigation.Destination.FreeTrial, FreeTrialActivity.class);
    }

    /**
     * Drawer screens reached through navigateTo; each constant's trackingName becomes the name of
     * the UserAction posted when leaving for that screen.
     */
    public enum DrawerDestination {
        DiagnosticTestList("DiagnosticTest"),
        PracticeTestList("PracticeTest"),
        TestTakenList("TestTaken"),
        LearnConceptList("LearnByConcept"),
        FlashcardConceptList("FlashcardByConcept"),
        FlashcardMaker("FlashcardMaker"),
        FindTutor("FindTutor"),
        FreeTrial("FreeTrial"),
        VideoTips("VideoTips");

        public String trackingName;

        DrawerDestination(String trackingName) {
            this.trackingName = trackingName;
        }

        public String getTrackingName() {
            return this.trackingName;
        }

    }

    /**
     * Screen this activity represents, set by setupDrawer; navigateTo compares against it, so
     * choosing the current screen only closes the drawer.
     */
    public DrawerDestination currentDestination;

    /**
     * True during the three-second window after a first back press; a second press while it is set
     * exits.
     */
    public boolean exitPending = false;

    @BindView(R.id.drawer_layout)
    public DrawerLayout drawerLayout;

    @BindView(R.id.version_label)
    public TextView versionLabel;

    @BindView(R.id.app_title)
    public TextView appTitle;

    @BindView(R.id.app_title_sep)
    public View appTitleSep;

    @BindView(R.id.drawer_list)
    public ListView drawerList;

    public DrawerAdapter drawerAdapter;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Rows backing drawerAdapter, replaced wholesale by setupDrawer; updateSignInItem assumes the
     * type 9 sign-in row, when present, is the last element.
     */
    public List<DrawerEntry> drawerItems = new ArrayList<>();

    @Inject
    public UserDataController userDataController;

    /**
     * Created in onCreate with this activity as its listener; the listener is cleared again in
     * onDestroy.
     */
    public AuthClient accountClient;

    @Inject
    public ActionDispatcher dispatcher;

    /**
     * Parsed in onCreate from the promo text and link resources; setupDrawer adds one type 11 row
     * per item, and openPromo indexes back into this same list.
     */
    public List<PromoItem> promoItems;

    @Override
    public void skipInitialPass() {
        // Only the first drawer activity after launch skips the base pass.
        if (firstLaunch) {
            firstLaunch = false;
        } else {
            // Example: the first drawer activity to get here after process start sees true, sets
            // it false and skips super; every later call reaches this branch.
            super.skipInitialPass();
        }
    }

    /**
     * Needs a current session, because UserSession.getUserId() is read directly for the user
     * id.
     */
    public final void convertToFullUser() {
        Logger.info("convertToFullUser");
        accountClient.showAuthScreen(UserSession.getUserId(), VtAccountAuthenticatorActivity.AuthMode.REGISTER, true, getString(R.string.trademark_disclaimer_blurb));
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task, this one included, so
     * MainActivity starts as the only screen.
     */
    public final void relaunchMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public final void showProfileDialogIfNeeded() {
        // A missing session counts as a guest, so the guest dialog is shown both for guest users
        // and when no user is loaded.
        if (UserSession.getCurrentUser() == null || UserSession.getCurrentUser().isGuest()) {
            showGuestProfileDialog();
        } else {
            showProfileDialog();
        }
    }

    public final void refreshUserData() {
        Logger.info("refreshUserData");
        // The progress indicator shown here is hidden by the SyncFinishedEvent handler.
        showProgress(R.string.progress_sync_user);
        userDataController.syncUser(UserSession.getUserId());
    }

    /**
     * Only the confirm button starts erasing, behind a progress indicator; cancelling just records
     * a ResetContent usage event with a Cancelled result.
     */
    public final void showEraseContentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_dialog_erase_content);
        builder.setMessage(R.string.message_erase_content);
        builder.setPositiveButton(R.string.button_erase_content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(R.string.progress_erase_user_content);
                userDataController.eraseUserContent(UserSession.getUserId());
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UsageEvent.EventBuilder eventBuilder = new UsageEvent.EventBuilder();
                eventBuilder.setScreen(UsageEvent.EventScreen.Profile);
                eventBuilder.setAction(UsageEvent.EventAction.ResetContent);
                eventBuilder.setResult(UsageEvent.EventResult.Cancelled);
                analyticsTracker.track(eventBuilder.build());
            }
        });
        builder.create().show();
    }

    /**
     * Records a Profile View usage event, then builds an AlertDialog around the guest layout that
     * offers resetting content, converting to a full account and signing in as someone else.
     */
    public final void showGuestProfileDialog() {
        UsageEvent.EventBuilder eventBuilder = new UsageEvent.EventBuilder();
        eventBuilder.setScreen(UsageEvent.EventScreen.Profile);
        eventBuilder.setAction(UsageEvent.EventAction.View);
        analyticsTracker.track(eventBuilder.build());
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = dialog.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_guest_profile, null);
        dialog.setView(dialogView);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(getString(R.string.profile_title));
        dialog.getWindow().setBackgroundDrawableResource(R.color.ContentBackground);


        // The %s placeholder in the title string is replaced by the guest name set in italics.
        SpannableString signedInAs = SpanFormatter.format(getString(R.string.title_guest_user),
                new SpanFormatter.SpanPlaceholder("%s", getString(R.string.guest_user), new StyleSpan(Typeface.ITALIC)));

        TextView signedInAsView = (TextView)dialogView.findViewById(R.id.current_guest_user);
        signedInAsView.setText(signedInAs);

        Button resetButton = (Button)dialogView.findViewById(R.id.button_reset_content);
        Button convertAccountButton = (Button)dialogView.findViewById(R.id.button_convert_account);
        Button signInOtherButton = (Button)dialogView.findViewById(R.id.button_sign_in_other);

        // Each of the three buttons dismisses this dialog before starting its own action, so the
        // erase dialog or auth screen it opens does not appear on top of it.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showEraseContentDialog();
            }
        });

        convertAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                convertToFullUser();
            }
        });

        signInOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                signInAsOther();
            }
        });

        // Close only dismisses the dialog; no usage event is recorded for it.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public final void showProfileDialog() {
        FragmentManager fm = getSupportFragmentManager();

        ProfileDialog profileDlg = new ProfileDialog();

        // With no current user the dialog gets an empty bundle; otherwise the first name, last
        // name and email go under those keys.
        Bundle extras = new Bundle();
        UserProfile user = UserSession.getCurrentUser();
        if (user != null) {
            extras.putString("firstName", user.getFirstName());
            extras.putString("lastName", user.getLastName());
            extras.putString("email", user.getEmail());
        }
        profileDlg.setArguments(extras);

        // The fragment manager shows the dialog under the tag profile.
        profileDlg.show(fm, "profile");
    }

    public final void signInAsOther() {
        // Only posts a SignInAnotherUser action on the dispatcher; nothing is changed locally.
        Logger.info("signInAsOther");
        dispatcher.post(new UserAction("SignInAnotherUser"));
    }

    // Item types are the ids the entries get in setupDrawer
    @OnItemClick(R.id.drawer_list)
    public void drawerListClicked(int position) {
        drawerLayout.closeDrawers();
        // The row's type, not its position, selects the action, so promo rows inserted before the
        // sign-in row do not shift any case; types with no case here do nothing.
        DrawerEntry item = drawerAdapter.getItem(position);
        // Types 3 and 10 start an activity through openDestination and keep this one alive. The
        // list types go through navigateTo, which finishes this activity.
        switch (item.getType()) {
            case 0: {
                navigateTo(DrawerDestination.DiagnosticTestList);
                break;
            }
            case 1: {
                navigateTo(DrawerDestination.PracticeTestList);
                break;
            }
            case 2: {
                navigateTo(DrawerDestination.TestTakenList);
                break;
            }
            case 3: {
                openDestination(Navigation.Destination.QuestionDay, null);
                break;
            }
            case 4: {
                navigateTo(DrawerDestination.LearnConceptList);
                break;
            }
            case 5: {
                navigateTo(DrawerDestination.FlashcardConceptList);
                break;
            }
            case 6: {
                navigateTo(DrawerDestination.FlashcardMaker);
                break;
            }
            case 7: {
                navigateTo(DrawerDestination.FindTutor);
                break;
            }
            // Type 8 picks the guest or full profile dialog from the session; type 9 is the
            // sign-in row and starts registration.
            case 8: {
                showProfileDialogIfNeeded();
                break;
            }
            case 9: {
                convertToFullUser();
                break;
            }
            case 10: {
                openDestination(Navigation.Destination.FreeTrial, null);
                break;
            }
            // Promo rows carry their index into promoItems, which openPromo checks against the
            // list size before using it.
            case 11: {
                openPromo(item.getPromoIndex());
                break;
            }
        }
    }

    @OnClick(R.id.version_label)
    public void versionClicked() {
    }

    /**
     * Only the start drawer is checked, but closeDrawers then closes every open drawer.
     */
    @Override
    public void closeAllDrawers() {
        Logger.info("Close all drawers");
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onNoAccount() {
        Logger.info("AuthClient onNoAccountExists");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the account creation prompt started in onResume
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // Same registration call as convertToFullUser, so accepting the prompt leads to the
            // same auth screen.
            accountClient.showAuthScreen(UserSession.getUserId(), VtAccountAuthenticatorActivity.AuthMode.REGISTER, true, getString(R.string.trademark_disclaimer_blurb));
        }
    }

    /**
     * Example: with the drawer closed, a first press sets exitPending, starts a 3000 ms timer and
     * shows a toast; a second press within those 3 s posts ExitApp, sets exitRequested and lets
     * the default back handling close this screen; after 3 s onFinish clears the flag and the next
     * press starts over. A pending exit is checked before the drawer, so an open drawer is only
     * closed when no exit is pending.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            dispatcher.post(new UserAction("ExitApp"));
            // exitRequested is a static flag on the application; setupDrawer reads it to open the
            // drawer after 200 ms and then resets it.
            LearningToolsApplication.exitRequested = true;
            super.onBackPressed();
            return;
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        } else {
            exitPending = true;
            // The Runnable is run inline, so the timer is created and started right away on the
            // calling thread.
            new Runnable() {
                @Override
                public void run() {
                    // The tick interval equals the total, so onTick does nothing and only onFinish
                    // matters.
                    CountDownTimer timer = new CountDownTimer(3000, 3000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            exitPending = false;
                        }
                    };
                    timer.start();
                }
            }.run();
            Toast.makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        // Injection has to come before dispatcher.register and any use of userDataController,
        // which stay null until this line runs.
        LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this)).inject(this);

        // Loaded here so that a later setupDrawer call can add a row for each promo.
        promoItems = PromoItem.fromTexts(getString(R.string.app_promo_text), getString(R.string.app_promo_link));

        accountClient = new AccountManagerAuthClient(this, "com.obvono.mobile");
        // Registered here and cleared in onDestroy, like the dispatcher registration, so callbacks
        // stop reaching the activity once it is destroyed.
        accountClient.setAuthListener(this);
        dispatcher.register(this);
    }

    @Override
    public void onDestroy() {
        accountClient.setAuthListener(null);
        dispatcher.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onError(String msg) {
        Logger.error("AuthClient error: %s", msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ProfileChangedEvent ev) {
        // One of several handlers that hide the progress indicator; none of them checks which
        // operation showed it.
        hideProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle is used without a null check, so setupDrawer must have run before any menu
        // item is selected; the toggle consumes the home button taps that open and close the
        // drawer.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }

        // Requires setupDrawer to have filled drawerItems and created drawerAdapter, because
        // updateSignInItem reads the last row and notifies the adapter.
        updateSignInItem(UserSession.getCurrentUser() == null || UserSession.getCurrentUser().isGuest());

        // When the application hides its title, the separator under it is hidden as well.
        if (LearningToolsApplication.isShowAppTitle() == false) {
            appTitle.setVisibility(View.GONE);
            appTitleSep.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // A drawer screen with no loaded user finishes itself. A guest past the usage limit gets
        // CreateAccountActivity with request code 101 on every resume while accountPromptShown is
        // false; a registered user is never prompted.
        if (UserSession.getCurrentUser() != null) {
            Logger.info("Usage count is %d", LearningToolsApplication.getUsageCount());
            if (LearningToolsApplication.isOverUsageLimit()) {
                Logger.info("We are over usage limit");
                if (!LearningToolsApplication.accountPromptShown && UserSession.getCurrentUser().isGuest()) {
                    Intent showUpsell = new Intent(this, CreateAccountActivity.class);
                    startActivityForResult(showUpsell, 101);
                }
            }
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.UserConvertedEvent ev) {
        hideProgress();

        // Records a successful ResetContent usage event, removes the local account for ev.userId
        // through the auth client, then restarts from MainActivity in a cleared task.
        UsageEvent.EventBuilder eventBuilder = new UsageEvent.EventBuilder();
        eventBuilder.setScreen(UsageEvent.EventScreen.Profile);
        eventBuilder.setAction(UsageEvent.EventAction.ResetContent);
        eventBuilder.setResult(UsageEvent.EventResult.Success);
        analyticsTracker.track(eventBuilder.build());

        accountClient.removeAccount(ev.userId);

        relaunchMainActivity();
    }

    public void openFindTutor(UsageEvent.EventScreen screen) {
        UsageEvent.EventBuilder eventBuilder = new UsageEvent.EventBuilder();
        eventBuilder.setScreen(screen);
        eventBuilder.setAction(UsageEvent.EventAction.Selected);
        eventBuilder.setSource(UsageEvent.EventSource.FindTutor);
        analyticsTracker.track(eventBuilder.build());

        // CLEAR_TOP with SINGLE_TOP removes the activities above an existing MainActivity and
        // hands that instance the FindTutor target in the targetName extra.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("targetName", "FindTutor");
        startActivity(intent);
    }

    public void setupDrawer(DrawerDestination destination) {
        // Uses drawerLayout, versionLabel and drawerList, so the views must already be bound; each
        // call replaces the toggle, adapter and rows.
        this.currentDestination = destination;

        // The overrides swap the toolbar between the screen's own title, icon, subtitle and
        // spinner, held in the base class fields, and a drawer header with the logo and the drawer
        // title.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                // Rebuilds the options menu so it matches the closed state before the screen's
                // toolbar is restored.
                invalidateOptionsMenu();
                configureTitle(toolbarTitle);
                configureIcon(toolbarIcon);

                logoView.setVisibility(View.GONE);

                configureSubtitle(toolbarSubtitle);
                configureSpinner(toolbarSpinnerAdapter);

            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Whenever the drawer finishes opening, the keyboard is hidden and the menu
                // rebuilt before the header is shown.
                DialogUtils.hideKeyboard(DrawerActivity.this);
                invalidateOptionsMenu();

                logoView.setVisibility(View.VISIBLE);
                logoView.setSvgName("vt-logo-2019-white.svg");

                titleView.setText(getString(R.string.drawer_title));
                toolbarBadge.setVisibility(View.GONE);
                toolbarSpinner.setVisibility(View.GONE);
                toolbarDivider.setVisibility(View.GONE);
                toolbarSpinner.setVisibility(View.GONE);
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        drawerLayout.setDrawerListener(drawerToggle);

        try {
            // Fills label_version with versionName and versionCode as text; if the package lookup
            // fails, both arguments become ?.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = info.versionCode;
            String versionName = info.versionName;
            versionLabel.setText(getString(R.string.label_version, versionName, Integer.toString(versionCode)));
        } catch (PackageManager.NameNotFoundException nnfe) {
            versionLabel.setText(getString(R.string.label_version, "?", "?"));
        }

        // Row order is fixed: with two promo items the list holds 12 fixed rows, including the
        // argument-less rows placed between groups, then promo rows at positions 12 and 13, then
        // the sign-in row at 14, which updateSignInItem finds as the last element.
        drawerItems = new ArrayList<>();
        drawerItems.add(new DrawerEntry(0,
                getString(R.string.drawer_diagnostic_test)));
        drawerItems.add(new DrawerEntry(1,
                getString(R.string.drawer_practice_test)));
        drawerItems.add(new DrawerEntry(2,
                getString(R.string.drawer_tests_taken)));
        drawerItems.add(new DrawerEntry());
        drawerItems.add(new DrawerEntry(3,
                getString(R.string.drawer_question_day)));
        drawerItems.add(new DrawerEntry(4,
                getString(R.string.drawer_learn_concept)));
        drawerItems.add(new DrawerEntry(5,
                getString(R.string.drawer_flashcard_concept)));
        drawerItems.add(new DrawerEntry(6,
                getString(R.string.drawer_flashcard_maker)));
        drawerItems.add(new DrawerEntry());
        drawerItems.add(new DrawerEntry(7,
                getString(R.string.drawer_find_tutor)));
        drawerItems.add(new DrawerEntry());
        drawerItems.add(new DrawerEntry(8,
                getString(R.string.drawer_profile)));
        // Promo rows use type 11 with their list index, the orange theme color and the item's own
        // icon.
        if (promoItems != null && promoItems.size() > 0) {
            for (PromoItem item : promoItems) {
                drawerItems.add(new DrawerEntry(11, promoItems.indexOf(item), item.getTitle(),
                        ContextCompat.getColor(this, R.color.ThemeOrange), item.getIconResId()));
            }
        }
        // Added for every user; onPostCreate then removes it through updateSignInItem when the
        // session is not a guest.
        drawerItems.add(new DrawerEntry(9,
                getString(R.string.drawer_sign_in)));

        drawerAdapter = new DrawerAdapter(this, R.layout.row_drawer, drawerItems);
        drawerList.setAdapter(drawerAdapter);

        // After an exit request the drawer is opened 200 ms later on the main thread; the flag is
        // reset either way so it takes effect once. The runnable reads the field again and skips
        // the call when it is null.
        if (LearningToolsApplication.exitRequested == true) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DrawerLayout drawerLayout = DrawerActivity.this.drawerLayout;
                    if (drawerLayout != null) {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            }, 200);
        }
        LearningToolsApplication.exitRequested = false;
    }

    public final void updateSignInItem(boolean isGuestUser) {
        // Checks only the last row, so at most one sign-in row is kept: a guest without one at the
        // end gets it appended, and a registered user with one at the end has it removed, each
        // time notifying the adapter. An empty drawerItems makes get(size - 1) throw.
        DrawerEntry signInItem = drawerItems.get(drawerItems.size()-1);
        if (isGuestUser) {
            if (signInItem.getType() != 9) {
                drawerItems.add(new DrawerEntry(9,
                        getString(R.string.drawer_sign_in)));
                drawerAdapter.notifyDataSetChanged();
            }
        } else {
            if (signInItem.getType() == 9) {
                drawerItems.remove(signInItem);
                drawerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void navigateTo(DrawerDestination destination) {
        // Leaving for another drawer screen posts the destination's tracking name as a UserAction
        // and finishes this activity without starting anything itself; choosing the current screen
        // only closes the drawer. exitRequested is cleared so the next setupDrawer does not reopen
        // the drawer.
        drawerLayout.closeDrawers();

        LearningToolsApplication.exitRequested = false;
        if (destination != currentDestination) {
            dispatcher.post(new UserAction(destination.getTrackingName()));
            finish();
        } else {
            drawerLayout.closeDrawers();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.UserSaveFailedEvent ev) {
        // ERROR_NO_USER failures return early and leave any progress indicator showing; every
        // other failure hides it and shows the error message in a dialog.
        if (ev.code == AppEvents.ERROR_NO_USER) {
            return;
        }
        hideProgress();
        DialogUtils.showMessage(this, getString(R.string.title_dialog_save_user), getString(R.string.message_unable_to_update_user, ev.errorMessage), false);
    }

    @Override
    public void onAuthCancelled() {
        Logger.info("Upgrade cancelled.");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.SyncFinishedEvent ev) {
        hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InitialDrawerEvent ev) {
        Logger.info("new initial drawer activity, finish");
        // Every InitialDrawerEvent received finishes this activity.
        finish();
    }

    @Override
    public void onRegisteredAccountFound(final long id, String email, boolean registered) {
        Logger.info("AuthClient onFoundRegisteredUserAccount");
        // loadUser and the adapter update in updateSignInItem are moved onto the main thread.
        // Guest status is read from the session, not from the registered argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userDataController.loadUser(id);
                boolean isGuestUser = UserSession.getCurrentUser() == null || UserSession.getCurrentUser().isGuest();
                updateSignInItem(isGuestUser);
            }
        });
    }

    @Override
    public void openDestination(Navigation.Destination destination, Bundle extras) {

        // Starts the mapped activity on top of this one without finishing it, copying extras only
        // when they are given; unmapped destinations are ignored.
        Class targetClass = activityByDestination.get(destination);
        if (targetClass != null) {
            Intent intent = new Intent(this, targetClass);
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
        }
    }

    public final void openPromo(Integer promoIndex) {
        // Returns without doing anything when there are no promos, the index is null or it is past
        // the end; otherwise opens the promo URL with an ACTION_VIEW intent.
        if (promoItems == null || promoIndex == null || promoIndex >= promoItems.size()) {
            return;
        }

        PromoItem promo = promoItems.get(promoIndex);
        Uri uri = Uri.parse(promo.getUrl());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onResult(int action, Bundle extras) {
        // Action codes: 1 syncs the user, 2 switches to another user, 3 saves the edited profile
        // behind a progress indicator. Code 3 reads firstName, lastName, email and password from
        // extras, so extras must be non-null for it; other codes are ignored.
        if (action == 2) {
            signInAsOther();
        } else if (action == 1) {
            refreshUserData();
        } else if (action == 3) {
            showProgress(R.string.progress_saving_user);
            userDataController.saveUser(extras.getString("firstName"), extras.getString("lastName"), extras.getString("email"), extras.getString("password"));
        }
    }

    @Override
    public void onAccountCreated(final String email, String password) {
        Logger.info("Account added: %s", email);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The account check for the new email is moved onto the main thread.
                accountClient.checkAccounts(false, email);
            }
        });
    }

    @Override
    public void onGuestAccountFound(final long id, String email, boolean registered) {
        Logger.info("AuthClient onFoundGuestUserAccount");
        // Unlike onRegisteredAccountFound, only loads the user and leaves the sign-in row
        // unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userDataController.loadUser(id);
            }
        });
    }
}
