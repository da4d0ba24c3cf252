/*
 * Base activity for the app's screens. It tracks the screen view, counts one use, manages a
 * progress dialog that can be delayed, and replaces the action bar title with a custom toolbar
 * view. Each toolbar setter stores its value in a field, then configures the view. The views exist
 * only after setupToolbar finds an action bar, so values set earlier are applied when onPostCreate
 * calls setupToolbar. Delayed and posted work runs on one main-thread Handler.
 */
package com.obvono.learningtools.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obvono.common.control.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.fragment.PracticeTestFragment;
import com.obvono.learningtools.geometry.R;

import unnamed.ActivityComponent;
import unnamed.ActivityComponentProvider;
import unnamed.AnalyticsTracker;
import unnamed.DialogUtils;
import unnamed.PermissionHelper;
import unnamed.UsageEvent;

/**
 * Base of the app's screens: analytics screen, progress dialog, the toolbar's title view (logo,
 * icon, title, subtitle) and the shared actions (call tutoring).
 */
public class VTActivity extends AppCompatActivity implements ActivityComponentProvider {

    /**
     * Set in onCreate from the app component, so trackScreenView and callTutoring need onCreate to
     * have run first.
     */
    public AnalyticsTracker analyticsTracker;
    /** Set by subclasses before super.onCreate; tracked as the screen viewed. */
    public UsageEvent.EventScreen analyticsScreen;

    public ProgressDialog progressDialog;
    /**
     * Bound to the main looper so that delayed progress and posted work touch views on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The only delayed progress show that can be pending; every show and hide removes it first.
     */
    public Runnable pendingProgress;

    // toolbar title view
    public SvgImageView logoView;
    public SvgImageView iconView;
    public TextView titleView;
    public View toolbarDivider;
    public TextView toolbarBadge;
    public Spinner toolbarSpinner;
    /** The toolbar's content, put back by the configure methods: title, icon, subtitle, spinner. */
    public CharSequence toolbarTitle;
    public String toolbarIcon;
    public CharSequence toolbarSubtitle;
    public SpinnerAdapter toolbarSpinnerAdapter;
    /** The icon of the screen's title, which a search's close icon replaces for a while. */
    public String titleSvgName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsTracker = LearningToolsApplication.getInstance().getAppComponent().analyticsTracker();
        skipInitialPass();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so its layout is in place and any title or icon set
        // earlier can be applied now.
        setupToolbar();
        // Tracking happens here, after onCreate, so analyticsScreen only has to be set before this
        // point.
        trackScreenView();
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog still showing and cancels a pending one before the window goes away.
        hideProgress();
        super.onDestroy();
    }

    /** Counts this screen as one use of the app (guests have a usage limit). */
    public void skipInitialPass() {
        LearningToolsApplication.incrementUsageCount();
    }

    public void setAnalyticsScreen(UsageEvent.EventScreen screen) {
        this.analyticsScreen = screen;
    }

    public void trackScreenView() {
        // Screens that never set a screen are not tracked.
        if (analyticsScreen == null) return;
        analyticsTracker.track(new UsageEvent.EventBuilder()
                .setScreen(analyticsScreen)
                .setAction(UsageEvent.EventAction.View)
                .build());
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    //region progress
    public void showProgress(int messageId) {
        // A direct show replaces a pending delayed one, and a closing screen gets no dialog.
        handler.removeCallbacks(pendingProgress);
        if (isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Created once and reused. It cannot be cancelled by the user, so only hideProgress
            // removes it. Calling this again while it is showing only replaces the message.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(messageId));
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /** Shows the progress dialog after delayMillis, unless it is hidden before then. */
    public void showProgress(final int messageId, long delayMillis) {
        handler.removeCallbacks(pendingProgress);
        pendingProgress = new Runnable() {
            @Override
            public void run() {
                showProgress(messageId);
            }
        };
        // Example: showProgress(id, 500) followed by hideProgress 300 ms later shows nothing,
        // because hideProgress removes the pending runnable.
        handler.postDelayed(pendingProgress, delayMillis);
    }

    public void hideProgress() {
        handler.removeCallbacks(pendingProgress);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
    //endregion

    /** Runs the work on the main thread after the current step, unless the screen is closing. */
    public void postSafely(final Runnable work) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the work runs, not when it is posted, so a screen that starts
                // finishing in between skips the work.
                if (!isFinishing()) work.run();
            }
        });
    }

    /** Asks before a sync; the work runs once the user accepts. */
    public void showSyncDialog(final Runnable work) {
        DialogUtils.createBuilder(this)
                .setTitle(R.string.title_sync)
                .setMessage(R.string.message_sync_required)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        work.run();
                    }
                })
                .show();
    }

    //region toolbar
    public void setupToolbar() {
        // Runs to completion at most once, because titleView is set only by a successful setup.
        if (titleView != null) return;
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar this does nothing, and the stored values wait for a later call.
        if (actionBar == null) return;
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.toolbar_title);
        View bar = actionBar.getCustomView();
        logoView = bar.findViewById(R.id.toolbar_logo);
        iconView = bar.findViewById(R.id.toolbar_icon);
        titleView = bar.findViewById(R.id.toolbar_title);
        toolbarDivider = bar.findViewById(R.id.toolbar_divider);
        toolbarBadge = bar.findViewById(R.id.toolbar_badge);
        toolbarSpinner = bar.findViewById(R.id.toolbar_spinner);
        // Applies whatever the setters stored before the views existed.
        configureTitle(toolbarTitle);
        configureIcon(toolbarIcon);
        configureSubtitle(toolbarSubtitle);
        configureSpinner(toolbarSpinnerAdapter);
    }

    public void setToolbarTitle(String title) {
        toolbarTitle = title;
        // The stored value is kept even if the views do not exist yet, in which case
        // configureTitle does nothing.
        setupToolbar();
        configureTitle(title);
    }

    public void setToolbarIcon(String svgName) {
        toolbarIcon = svgName;
        setupToolbar();
        configureIcon(svgName);
    }

    public void setHeaderSubtitle(String subtitle) {
        toolbarSubtitle = subtitle;
        setupToolbar();
        configureSubtitle(subtitle);
    }

    public void setToolbarTitleAndIcon(int titleId, String svgName) {
        // Only this setter records titleSvgName; setToolbarIcon alone changes the shown icon but
        // not this field.
        titleSvgName = svgName;
        setToolbarTitle(getString(titleId));
        setToolbarIcon(svgName);
    }

    /** The title icon's SVG file name, or null before one is set. */
    public String getTitleSvgName() {
        return titleSvgName;
    }

    public void configureTitle(CharSequence title) {
        if (titleView != null) titleView.setText(title);
    }

    public void configureIcon(String svgName) {
        if (iconView == null) return;
        // A null name hides the icon; otherwise the SVG is set by name.
        iconView.setVisibility(svgName == null ? View.GONE : View.VISIBLE);
        if (svgName != null) iconView.setSvgName(svgName);
    }

    public void configureSubtitle(CharSequence subtitle) {
        if (toolbarBadge == null) return;
        // A null or empty subtitle hides the badge and the divider together.
        int visibility = subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE;
        toolbarBadge.setText(subtitle);
        toolbarBadge.setVisibility(visibility);
        toolbarDivider.setVisibility(visibility);
    }

    public void configureSpinner(SpinnerAdapter adapter) {
        if (toolbarSpinner == null) return;
        toolbarSpinner.setAdapter(adapter);
        // A null adapter hides the spinner.
        toolbarSpinner.setVisibility(adapter == null ? View.GONE : View.VISIBLE);
    }
    //endregion

    /** The container in which a screen shows its subject selector. */
    public ViewGroup getSubjectSelectorView() {
        return findViewById(R.id.subject_selector);
    }

    /** True while a test is shown in the screen's fragment container. */
    public boolean isTestShowing() {
        // PracticeTestActivity puts its test into this same container.
        return getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof PracticeTestFragment;
    }

    /** The call-tutoring action of every screen: tracked, then the dialer opens on the tutoring line. */
    public void callTutoring(UsageEvent.EventScreen screen) {
        analyticsTracker.track(new UsageEvent.EventBuilder()
                .setScreen(screen)
                .setAction(UsageEvent.EventAction.Selected)
                .setSource(UsageEvent.EventSource.CallTutoring)
                .build());
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.tutoring_phone))));
    }

    /** Up closes the screen, as the screens that handle it themselves do. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to PermissionHelper after the default handling.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
