package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;

/**
 * Flashcards of one concept ("conceptName"): the screen's title and the name it was opened for.
 */
public class FlashcardConceptActivity extends VTActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.FlashcardConcept);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        setToolbarTitle(getString(R.string.title_activity_flashcard_concept));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.screen_text)).setText(getIntent().getStringExtra("conceptName"));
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
