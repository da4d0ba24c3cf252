package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;

/**
 * Practice with one stack of flashcards ("problemName"): the screen's title and the name it was opened for.
 */
public class FlashcardPracticeActivity extends VTActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.FlashcardPractice);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        setToolbarTitle(getString(R.string.title_activity_flashcard_practice));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.screen_text)).setText(getIntent().getStringExtra("problemName"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
