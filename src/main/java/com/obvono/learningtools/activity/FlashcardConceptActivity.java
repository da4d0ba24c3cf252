/*
 * Gives TextScreenActivity this screen's analytics id, its title and the extra key "conceptName".
 */
package com.obvono.learningtools.activity;

import com.obvono.learningtools.geometry.R;

import unnamed.UsageEvent;

/**
 * Flashcards of one concept ("conceptName"), in its plainest form.
 */
public class FlashcardConceptActivity extends TextScreenActivity {

    public FlashcardConceptActivity() {
        super(UsageEvent.EventScreen.FlashcardConcept, R.string.title_activity_flashcard_concept, "conceptName");
    }
}
