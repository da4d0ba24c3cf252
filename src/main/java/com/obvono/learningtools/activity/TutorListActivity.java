/*
 * Lists tutors and shows a chosen tutor's details either in a second pane on the same screen or in
 * a separate details activity. onCreate chooses between these. When the layout has a detail frame,
 * it creates a details fragment beside the list, and openDestination later loads tutors into it.
 * Otherwise detailsFragment stays null and a selection launches TutorDetailActivity. Fragments
 * report titles through onTitleUpdated, which joins the list and detail titles into the header
 * subtitle.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.fragment.TutorDetailsFragment;
import com.obvono.learningtools.fragment.TutorListFragment;
import com.obvono.learningtools.geometry.R;

import unnamed.DrawerModule;
import unnamed.Navigation;
import unnamed.NavigationListener;
import unnamed.Presenter;
import unnamed.PresenterProvider;
import unnamed.SpanFormatter;
import unnamed.TitleListener;
import unnamed.UsageEvent;
import unnamed.UserSession;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;

/**
 * The TutorListActivity is a wrapper that embeds
 * the TutorListFragment fragment and, where the layout has a detail pane,
 * the TutorDetailsFragment fragment.
 */
public class TutorListActivity extends VTActivity implements NavigationListener, PresenterProvider, TitleListener {
  /**
   * These are the title types passed to onTitleUpdated. PRIMARY is stored as the list title and
   * SECONDARY as the detail title. Any other value only recomputes the subtitle from the stored
   * titles.
   */
  static private final int PRIMARY = 1;
  static private final int SECONDARY = 2;

  public Presenter presenter;
  public TutorListFragment tutorListFragment;
  public TutorDetailsFragment detailsFragment;
  /**
   * This stays null in one-pane layouts, and onTitleUpdated relies on that to skip showing the
   * pane.
   */
  public FrameLayout detailFrameLayout;
  public String primaryTitle;
  public String secondaryTitle;
  /**
   * Read from the intent's subjectName extra, it feeds both the toolbar title and the analytics
   * event.
   */
  public String subjectName;
  /**
   * Set only when a detail frame is found, it is hidden each time the detail pane is made visible.
   */
  public TextView selectTutorText;

  @Override
  public void trackScreenView() {
    // The screen-view event carries the subject name in addition to the screen and the View
    // action.
    UsageEvent.EventBuilder builder = new UsageEvent.EventBuilder();
    builder.setScreen(analyticsScreen);
    builder.setAction(UsageEvent.EventAction.View);
    builder.setField(UsageEvent.EventField.SubjectName, subjectName);
    analyticsTracker.track(builder.build());
  }

  @Override
  public void onTitleUpdated(int type, String title) {
    if (type == PRIMARY) {
      primaryTitle = title;
    } else if (type == SECONDARY) {
      secondaryTitle = title;

      // Only a two-pane layout has a detail frame. There, a detail title means a tutor is loaded,
      // so the pane replaces the select-tutor text.
      if (detailFrameLayout != null) {
        detailFrameLayout.setVisibility(View.VISIBLE);
        selectTutorText.setVisibility(View.GONE);
      }
    }

    String combinedTitle;
    // For example, primary "Algebra" and secondary "Tutor A" give "Algebra - Tutor A". If only one
    // title is non-empty, it is used alone, and if both are empty the subtitle is set to null.
    if (SpanFormatter.isEmpty(primaryTitle) && SpanFormatter.isEmpty(secondaryTitle)) {
      combinedTitle = null;
    } else if (SpanFormatter.isEmpty(primaryTitle)) {
      combinedTitle = secondaryTitle;
    } else if (SpanFormatter.isEmpty(secondaryTitle)) {
      combinedTitle = primaryTitle;
    } else {
      combinedTitle = primaryTitle + " - " + secondaryTitle;
    }

    setHeaderSubtitle(combinedTitle);
  }

  @Override
  public void openDestination(Navigation.Destination destination, Bundle args) {
    Intent intent = null;
    if (destination == Navigation.Destination.TutorDetails) {
      // no detail pane, launch the details activity
      if (detailsFragment == null) {
        intent = new Intent(this, TutorDetailActivity.class);

        if (args != null) {
          intent.putExtras(args);
        }

        // hookup transitions if only in list and on lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && tutorListFragment != null) {
          View image = tutorListFragment.getTutorImageView();
          View name = tutorListFragment.getTutorNameView();
          if (image != null) {
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create(image, getString(R.string.trans_tutor_image)), Pair.create(name, getString(R.string.trans_tutor_name))).toBundle());
          } else {
            startActivity(intent);
          }
        } else {
          startActivity(intent);
        }
      } else {
        // In the two-pane case, no activity starts. The pane is shown and the existing fragment
        // loads the tutor from args.
        detailFrameLayout.setVisibility(View.VISIBLE);
        selectTutorText.setVisibility(View.GONE);
        detailsFragment.loadTutor(args);
      }
    } else if (destination == Navigation.Destination.TutorRequest) {
      intent = new Intent(this, RequestTutorActivity.class);

      if (args != null) {
        intent.putExtras(args);
      }

      startActivity(intent);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setAnalyticsScreen(UsageEvent.EventScreen.TutorList);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tutor_list);
    ButterKnife.bind(this);

    // Returning here stops the rest of setup, so no presenter, fragments or titles are created for
    // a signed-out user.
    if (UserSession.getCurrentUser() == null) {
      finish();
      return;
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    setupToolbar();
    setToolbarIcon("find_a_tutor.svg");

    // setup and inject presenter, hookup view
    presenter = LearningToolsApplication.getInstance().getAppComponent().createPresenter(new DrawerModule(this));
    presenter.attachView(this);

    // restore the detail pane from saved state
    if (savedInstanceState != null) {
      // After recreation the list fragment is never looked up, so tutorListFragment stays null and
      // openDestination skips the transitions.
      detailsFragment = (TutorDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
      // The restored detail fragment is attached to the detail frame again only when the current
      // layout contains that frame.
      if (detailsFragment != null) {
        detailFrameLayout = findViewById(R.id.detail_fragment);
        if (detailFrameLayout != null) {
          selectTutorText = findViewById(R.id.select_tutor);
          FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
          transaction.replace(R.id.detail_fragment, detailsFragment);
          transaction.commit();
        }
      }
    } else {
      // fresh load, build default tutor list
      tutorListFragment = new TutorListFragment();
      // The list fragment receives all of this activity's intent extras, including the subjectName
      // and zipCode read below.
      tutorListFragment.setArguments(getIntent().getExtras());

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.fragment, tutorListFragment);
      transaction.commit();

      // A detail frame in the layout means two panes. Without one, detailsFragment stays null,
      // which makes openDestination take the one-pane path.
      detailFrameLayout = findViewById(R.id.detail_fragment);
      if (detailFrameLayout != null) {
        selectTutorText = findViewById(R.id.select_tutor);
        detailsFragment = new TutorDetailsFragment();

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.detail_fragment, detailsFragment);
        transaction.commit();
      }
    }

    subjectName = getIntent().getStringExtra("subjectName");
    String zipCode = getIntent().getStringExtra("zipCode");
    // A non-empty zip code becomes the first header subtitle. Any later onTitleUpdated call
    // replaces it with the combined titles.
    if (!SpanFormatter.isEmpty(zipCode)) {
      setHeaderSubtitle(zipCode);
    }

    // The title resource is formatted with the subject name. When no subject name is given, the
    // all-subjects title is used instead.
    if (!SpanFormatter.isEmpty(subjectName)) {
      setToolbarTitle(getString(R.string.title_activity_tutor_list, subjectName));
    } else {
      setToolbarTitle(getString(R.string.title_activity_tutor_list_all));
    }
  }

  public void callVtClicked() {
    callTutoring(UsageEvent.EventScreen.TutorList);
  }

  @Override
  public void onDestroy() {
    // After this, getPresenter returns null.
    presenter = null;

    super.onDestroy();
  }

  @Override
  public Presenter getPresenter() {
    return presenter;
  }
}
