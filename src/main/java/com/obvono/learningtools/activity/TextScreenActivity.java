/*
 * Gives simple screens a layout with a title and one line of text. Subclasses configure it through
 * the constructor: the analytics screen, the title string resource and the name of the intent
 * extra whose text is shown.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;

/**
 * A screen in its plainest form: its title and the name it was opened for (an extra).
 */
public class TextScreenActivity extends VTActivity {
    private final UsageEvent.EventScreen screen;
    private final int titleId;
    private final String nameExtra;

    /**
     * The system starts activities through a no-argument constructor. Only subclasses that call
     * this one from their own no-argument constructor can therefore be launched.
     */
    public TextScreenActivity(UsageEvent.EventScreen screen, int titleId, String nameExtra) {
        this.screen = screen;
        this.titleId = titleId;
        this.nameExtra = nameExtra;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(screen);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        setToolbarTitle(getString(titleId));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.screen_text)).setText(getIntent().getStringExtra(nameExtra));
    }
}
