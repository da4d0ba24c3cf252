package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.view.Menu;

import butterknife.ButterKnife;

import com.obvono.learningtools.fragment.TestTakenFragment;
import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;
import unnamed.z8;

/**
 * The TestTakenActivity is a drawer activity that embeds
 * the TestTakenFragment fragment.
 */
public class TestTakenActivity extends SearchableDrawerActivity {
  /**
   * The header is reset to the learn-concept title only when a drawer icon exists; otherwise
   * nothing changes, and the superclass restore is skipped too.
   */
  @Override
  public void restoreHeader() {
    if (getDrawerIcon() != null) {
      setHeaderTitle(getString(R.string.drawer_learn_concept));
      setHeaderIcon(getDrawerIcon());

      super.restoreHeader();
    }
  }

  @Override
  public void refreshHeader() {
    restoreHeader();
  }

  @Override
  public void showSearchHeader(String identifier) {
    super.showSearchHeader(identifier);

    // This runs after the superclass has shown the search header, so the close icon replaces
    // whatever icon was set there.
    setHeaderIcon("x_in_circle.svg");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The event screen is set before super.onCreate so it is already in place when the superclass
    // runs.
    setEventScreen(UsageEvent.EventScreen.TestTakenList);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_drawer);
    ButterKnife.bind(this);

    selectDrawerItem(DrawerActivity.DrawerItem.TestTakenList);

    // set the header title and icon
    setHeader(R.string.title_activity_tests_taken, "tests_taken.svg");

    // add the fragment
    TestTakenFragment fragment = new TestTakenFragment();
    z8 transaction = o().a();
    transaction.b(R.id.fragment, fragment);
    transaction.a();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_search_only, menu);

    return super.onCreateOptionsMenu(menu);
  }
}
