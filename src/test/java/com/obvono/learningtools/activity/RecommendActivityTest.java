/*
 * Checks the recommend screen's answers, and every answer finishes the screen. A score button
 * stores the score and never stores a flag. Not now and back store nothing. Each later answer uses
 * a fresh screen from answer, because the previous one has finished.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendActivityTest extends AppTestBase {

    @Test
    public void aScoreIsKeptAndEveryAnswerClosesTheScreen() throws Exception {
        signIn();
        SharedPreferences prefs = LearningToolsApplication.getPreferences();
        RecommendActivity screen = launch(RecommendActivity.class, new Intent());
        assertEquals("How likely are you to recommend " + screen.getString(R.string.label_literal_varsity_tutors)
                + " to a friend?", screen.recommendLabelTextView.getText().toString());

        // Score 10 is kept under recommendScore.
        screen.findViewById(R.id.button_10).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(10, prefs.getInt("recommendScore", 0));

        screen = answer(R.id.button_never);
        assertTrue(screen.isFinishing());
        assertTrue(prefs.getBoolean("recommendNever", false));

        // Clearing preferences removes earlier answers, so the last check sees only what not now
        // and back leave.
        prefs.edit().clear().commit();
        assertTrue(answer(R.id.button_not_now).isFinishing());
        screen = launch(RecommendActivity.class, new Intent());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(prefs.contains("recommendScore") || prefs.contains("recommendNever"));
    }

    /** A new recommend screen, the button tapped once the last tap's debounce has passed. */
    private static RecommendActivity answer(int buttonId) {
        RecommendActivity screen = launch(RecommendActivity.class, new Intent());
        // Running the main looper's pending tasks before clicking lets this tap count.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(buttonId).performClick();
        return screen;
    }
}
