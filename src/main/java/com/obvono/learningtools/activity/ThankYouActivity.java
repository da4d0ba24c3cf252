/*
 * Shows a thank-you screen and sends the user to the find-tutor screen whether they leave by back
 * or by the toolbar up arrow. Both exit paths end this activity and then call navigateToFindTutor.
 * The analytics screen is set before the superclass onCreate runs.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;

/**
 * The ThankYouActivity displays a thank you screen and returns to the
 * find tutor screen when the user leaves it.
 */
public class ThankYouActivity extends VTActivity {
  public final void navigateToFindTutor() {
    Intent upIntent = new Intent(this, FindTutorDrawerActivity.class);
    // Together, CLEAR_TOP and SINGLE_TOP reuse a find-tutor activity already in the task, closing
    // the activities above it, instead of stacking a new copy.
    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(upIntent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setAnalyticsScreen(UsageEvent.EventScreen.ThankYou);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_thank_you);
    ButterKnife.bind(this);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    navigateToFindTutor();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();

        navigateToFindTutor();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }
}
