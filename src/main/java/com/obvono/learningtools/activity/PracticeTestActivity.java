/*
 * Hosts a PracticeTestFragment, giving it this screen's intent extras as arguments. When the test
 * is finished, the fragment calls openDestination with TestResults. This screen then starts
 * ResultsViewActivity with those result extras plus the title icon, and finishes itself.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obvono.learningtools.fragment.PracticeTestFragment;
import com.obvono.learningtools.geometry.R;

import unnamed.Navigation;
import unnamed.NavigationListener;
import unnamed.UsageEvent;

/**
 * Takes the test that a list opened (its extras become the test's arguments), then shows the results.
 */
public class PracticeTestActivity extends VTActivity implements NavigationListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A caller may supply its own analytics screen in the analyticsScreen extra; otherwise
        // PracticeTest is tracked.
        UsageEvent.EventScreen screen = (UsageEvent.EventScreen) getIntent().getSerializableExtra("analyticsScreen");
        setAnalyticsScreen(screen != null ? screen : UsageEvent.EventScreen.PracticeTest);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        String name = getIntent().getStringExtra("problemName");
        setToolbarTitle(name != null ? name : getString(R.string.title_practice_test));
        String svgName = getIntent().getStringExtra("titleSvgName");
        if (svgName != null) setToolbarIcon(svgName);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another here would put a second test on top.
        if (savedInstanceState == null) {
            PracticeTestFragment fragment = new PracticeTestFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        }
    }

    @Override
    public void openDestination(Navigation.Destination destination, Bundle extras) {
        // Every other destination is ignored.
        if (destination == Navigation.Destination.TestResults) {
            Intent results = new Intent(this, ResultsViewActivity.class);
            results.putExtras(extras);
            results.putExtra("titleSvgName", getIntent().getStringExtra("titleSvgName"));
            startActivity(results);
            // Finishing removes the completed test, so Back from the results does not return to
            // it.
            finish();
        }
    }
}
