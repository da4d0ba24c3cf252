/*
 * Checks two things. Tracked events and debug lines reach the in-app log viewer in per-level
 * colours, and the viewer's email action sends the log text. A crash report also records the
 * signed-in user. colourOf requires the line to be covered by exactly one colour span that matches
 * its bounds.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.microsoft.appcenter.crashes.Crashes;
import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.geometry.R;

import org.junit.Test;

import java.nio.file.Files;

import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogAndCrashTest extends AppTestBase {

    @Test
    public void trackedEventsShowColouredInTheLogViewerWhichEmailsIt() throws Exception {
        signIn();
        // Tapping score 7 yields both the info-level tracking line and the debug-level event line
        // checked below.
        launch(RecommendActivity.class, new Intent()).findViewById(R.id.button_7).performClick();

        DebugLogViewerActivity viewer = launch(DebugLogViewerActivity.class, new Intent());
        // The device model appears in the loaded log, so waiting for it means the text has been
        // filled.
        await("the log", () -> viewer.logText.getText().toString().contains(android.os.Build.MODEL));
        Spanned log = (Spanned) viewer.logText.getText();
        assertEquals(Color.BLACK, colourOf(log, "I/LearningTools: Track screen=Recommend action=Selected result=Success Value=7\n"));
        assertEquals(Color.BLUE, colourOf(log, "D/LearningTools: about to post RecommendScoreChosenEvent\n"));
        // Opening the viewer is itself tracked as a Debug screen view.
        assertTrue(log.toString().contains("I/LearningTools: Track screen=Debug action=View\n"));

        shadowOf(viewer).clickMenuItem(R.id.action_email);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The email body must be the whole log as plain text, without its colour spans.
        assertEquals(log.toString(), email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    /** The colour of the whole line, which must be in the log. */
    private static int colourOf(Spanned log, String line) {
        int start = log.toString().indexOf(line);
        assertTrue(line, start >= 0);
        // One span starting and ending at the line's bounds rules out a colour that spills past
        // the line or covers only part of it.
        ForegroundColorSpan[] spans = log.getSpans(start, start + line.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, log.getSpanStart(spans[0]));
        assertEquals(start + line.length(), log.getSpanEnd(spans[0]));
        return spans[0].getForegroundColor();
    }

    @Test
    public void aCrashCarriesTheSignedInUser() throws Exception {
        startUpAs(false, FindTutorDrawerActivity.class);

        // The file returned by Crashes.report is read back so its user details section can be
        // matched.
        String report = new String(Files.readAllBytes(Crashes.report(new IllegalStateException("boom")).toPath()));
        assertTrue(report.contains("IllegalStateException: boom"));
        assertTrue(report, report.contains("--- user_details.txt\nbuildtype=release user.id=1 user.uid=u-0001 packageName=com.obvono.learningtools.geometry"));
        // Start-up with false signs in user 1, the same id the report carries.
        assertEquals(1, UserSession.getCurrentUser().getId());
    }
}
