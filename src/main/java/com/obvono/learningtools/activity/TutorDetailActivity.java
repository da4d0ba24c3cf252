/*
 * Hosts a tutor's details screen. onCreate sets up the toolbar, creates a presenter through the
 * application component and attaches this activity as its view. On first creation it also adds a
 * details fragment built from the launching intent's extras. The activity serves as presenter
 * provider, title listener and navigation listener for that fragment. The presenter is released in
 * onDestroy.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.fragment.TutorDetailsFragment;
import com.obvono.learningtools.geometry.R;

import unnamed.DrawerModule;
import unnamed.Navigation;
import unnamed.NavigationListener;
import unnamed.Presenter;
import unnamed.PresenterProvider;
import unnamed.TitleListener;
import unnamed.UsageEvent;
import unnamed.UserSession;
import androidx.fragment.app.FragmentTransaction;

/**
 * The TutorDetailActivity is a wrapper that embeds
 * the TutorDetailsFragment fragment to display a tutor's details.
 */
public class TutorDetailActivity extends VTActivity implements PresenterProvider, TitleListener, NavigationListener {
  public Presenter presenter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setAnalyticsScreen(UsageEvent.EventScreen.TutorProfile);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tutor_details);

    // finish() only schedules the close. Because nothing returns here, the rest of onCreate still
    // runs for a signed-out user.
    if (UserSession.getCurrentUser() == null) {
      finish();
    }

    ButterKnife.bind(this);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    setupToolbar();
    setToolbarIcon("find_a_tutor.svg");

    // setup and inject presenter, hookup view
    presenter = LearningToolsApplication.getInstance().getAppComponent().createPresenter(new DrawerModule(this));
    presenter.attachView(this);

    // first time setup
    if (savedInstanceState == null) {
      Fragment detailsFragment = new TutorDetailsFragment();
      detailsFragment.setArguments(getIntent().getExtras());

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.fragment, detailsFragment);
      transaction.commit();
    }
  }

  /**
   * The title type is ignored. Only the tutor name is shown, as the header subtitle.
   */
  @Override
  public void onTitleUpdated(int type, String tutorName) {
    setHeaderSubtitle(tutorName);
  }

  @Override
  public void openDestination(Navigation.Destination destination, Bundle args) {
    // Only the TutorRequest destination starts an activity, and every other destination is
    // ignored. When args are given, they are copied onto the intent as extras.
    Intent intent = null;
    if (destination == Navigation.Destination.TutorRequest) {
      intent = new Intent(this, RequestTutorActivity.class);

      if (args != null) {
        intent.putExtras(args);
      }

      startActivity(intent);
    }
  }

  public void callVtClicked() {
    callTutoring(UsageEvent.EventScreen.TutorProfile);
  }

  @Override
  public void onDestroy() {
    presenter = null;

    super.onDestroy();
  }

  @Override
  public Presenter getPresenter() {
    return presenter;
  }
}
