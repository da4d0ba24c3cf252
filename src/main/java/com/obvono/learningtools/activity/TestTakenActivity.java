package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.view.Menu;

import butterknife.ButterKnife;

import com.obvono.learningtools.fragment.TestTakenFragment;
import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;
import androidx.fragment.app.FragmentTransaction;

/**
 * The TestTakenActivity is a drawer activity that embeds
 * the TestTakenFragment fragment.
 */
public class TestTakenActivity extends SearchableDrawerActivity {
  /**
   * The header is reset to the tests-taken title only when a title icon exists; otherwise
   * nothing changes, and the superclass restore is skipped too.
   */
  @Override
  public void clearSearch() {
    if (getTitleSvgName() != null) {
      setToolbarTitle(getString(R.string.title_activity_tests_taken));
      setToolbarIcon(getTitleSvgName());

      super.clearSearch();
    }
  }

  @Override
  public void refreshTitle() {
    clearSearch();
  }

  @Override
  public void performSearch(String query) {
    super.performSearch(query);

    // This runs after the superclass has shown the search header, so the close icon replaces
    // whatever icon was set there.
    setToolbarIcon("x_in_circle.svg");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The event screen is set before super.onCreate so it is already in place when the superclass
    // runs.
    setAnalyticsScreen(UsageEvent.EventScreen.TestTakenList);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_drawer);
    ButterKnife.bind(this);

    setupDrawer(DrawerActivity.DrawerDestination.TestTakenList);

    // set the header title and icon
    setToolbarTitleAndIcon(R.string.title_activity_tests_taken, "tests_taken.svg");

    // add the fragment
    TestTakenFragment fragment = new TestTakenFragment();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment, fragment);
    transaction.commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_search_only, menu);

    return super.onCreateOptionsMenu(menu);
  }
}
