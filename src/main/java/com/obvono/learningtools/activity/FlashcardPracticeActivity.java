/*
 * Shows the flashcard practice title above the stack name taken from the problemName extra, all
 * through TextScreenActivity.
 */
package com.obvono.learningtools.activity;

import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;

/**
 * Practice with one stack of flashcards ("problemName"), in its plainest form.
 */
public class FlashcardPracticeActivity extends TextScreenActivity {

    public FlashcardPracticeActivity() {
        super(UsageEvent.EventScreen.FlashcardPractice, R.string.title_activity_flashcard_practice, "problemName");
    }
}
