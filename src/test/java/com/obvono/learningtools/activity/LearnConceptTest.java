/*
 * Drives the learn-concept screens end to end through the base class's helpers against the test
 * server. Picking a subject fills a concept list, and tapping a row opens that concept. Search
 * filters the list, and failed loads raise dialogs. Tests share two preference keys, the section's
 * stored subject and its last-sync stamp, which prefs writes and lastSync reads. Seeding them
 * before launch lets a screen load straight away. awaitRows is the common wait: it holds until the
 * list has exactly the expected rows and no progress is showing, so no assertion sees a
 * half-loaded list.
 */
package com.obvono.learningtools.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LearnConceptTest extends AppTestBase {

    @Test
    public void subjectThenConceptTreeThenAConceptOpens() throws Exception {
        FindTutorDrawerActivity landing = startUpAs(false, FindTutorDrawerActivity.class);
        tapDrawerEntry(landing, R.string.drawer_learn_concept);
        LearnConceptListDrawerActivity screen = startNext(landing, LearnConceptListDrawerActivity.class);
        // tapSubject only clicks rows whose text matches, so tapping before the selector holds
        // more than one child would find nothing to click.
        await("the subjects", () -> screen.getSubjectSelectorView().getChildCount() > 1);
        tapSubject(screen, "Geometry");
        // Adapter items keep their tree indentation, so the expected row keeps its four leading
        // spaces. The concept screen later shows the name without them.
        ListView list = awaitRows(screen, 4);
        assertEquals("    Right triangles", list.getAdapter().getItem(1));
        // Position 1 and id 1 click the row checked above; a null view is enough for the list's
        // click handling here.
        list.performItemClick(null, 1, 1);
        LearnConceptActivity concept = startNext(screen, LearnConceptActivity.class);
        TextView content = concept.findViewById(R.id.concept_content);
        // The content arrives asynchronously, so the test waits for its opening words before
        // checking the title.
        await("the concept's content", () -> content.getText().toString().startsWith("A right triangle"));
        assertEquals("Right triangles", ((TextView) concept.findViewById(R.id.concept_name)).getText().toString());
    }

    @Test
    public void conceptsSyncOnlyWhenTheLastSyncIsOverAnHourOld() throws Exception {
        signIn();
        // Two hours back is past the one-hour threshold, so this launch must sync and write a
        // fresh stamp.
        long twoHoursAgo = System.currentTimeMillis() - 7_200_000;
        prefs(twoHoursAgo);
        awaitRows(launch(LearnConceptListDrawerActivity.class, new Intent()), 4);
        // A fresh stamp is about now, roughly two hours after twoHoursAgo, which clears the
        // one-hour margin; an unchanged stamp fails here.
        assertTrue(lastSync() > twoHoursAgo + 3_600_000);

        // Ten minutes is inside the hour, so the second launch must not sync and must leave the
        // stamp exactly as seeded.
        long tenMinutesAgo = System.currentTimeMillis() - 600_000;
        prefs(tenMinutesAgo);
        awaitRows(launch(LearnConceptListDrawerActivity.class, new Intent()), 4);
        assertEquals(tenMinutesAgo, lastSync());
    }

    @Test
    public void searchFiltersTheTreeAndClosingItRestoresTheTitle() throws Exception {
        signIn();
        // A stamp of now keeps the screen from syncing, so the list loads from the stored subject.
        prefs(System.currentTimeMillis());
        LearnConceptListDrawerActivity screen = launch(LearnConceptListDrawerActivity.class, new Intent());
        awaitRows(screen, 4);
        // searchItem can still be null just after launch, so expanding it must wait.
        await("the search action", () -> screen.searchItem != null);
        screen.searchItem.expandActionView();
        ((SearchView) screen.searchItem.getActionView()).setQuery("right", true);
        // Submitting "right" narrows four rows to one, and the filtered item is the bare name
        // without indentation.
        assertEquals("Right triangles", awaitRows(screen, 1).getAdapter().getItem(0));
        // While searching, the toolbar shows a clear icon; collapsing must restore the screen's
        // own icon and drawer title.
        assertEquals("x_in_circle.svg", screen.toolbarIcon);

        screen.searchItem.collapseActionView();
        awaitRows(screen, 4);
        assertEquals("concept.svg", screen.toolbarIcon);
        assertEquals(screen.getString(R.string.drawer_learn_concept), screen.titleView.getText().toString());
    }

    @Test
    public void unauthorizedAndFailedLoadsShowTheirDialogs() throws Exception {
        signIn();
        LearnConceptListDrawerActivity screen = launch(LearnConceptListDrawerActivity.class, new Intent());
        await("the subjects", () -> screen.getSubjectSelectorView().getChildCount() > 1);

        // Clearing the server's tokens makes the next subject load come back unauthorized, and the
        // dialog must show the server's message.
        server.store.tokens.clear();
        tapSubject(screen, "Geometry");
        assertDialog("Unauthorized!");

        // With the server stopped, the load fails to connect and the generic unreachable message
        // is shown.
        server.stop();
        tapSubject(screen, "Trigonometry");
        assertDialog(screen.getString(R.string.error_server_unreachable));

        // Even with a fresh stamp for Geometry, this tap still reaches the server and fails, so
        // the dialog appears again.
        prefs(System.currentTimeMillis());
        tapSubject(screen, "Geometry");
        assertDialog(screen.getString(R.string.error_server_unreachable));
    }

    @Test
    public void withoutTargetTheUsersSubjectComesFromTheSelectionScreen() throws Exception {
        // With targetedApp off, the list screen sends the user to the selection screen for section
        // 3.
        LearningToolsApplication.targetedApp = false;
        signIn();
        LearnConceptListDrawerActivity screen = launch(LearnConceptListDrawerActivity.class, new Intent());
        SelectProblemSubjectActivity select = startNext(screen, SelectProblemSubjectActivity.class);
        assertEquals(3, select.getIntent().getIntExtra("sectionId", 0));
        // Leaving selection by its home button without choosing leaves the list with no subject.
        // It shows the no-subject zone and turns search off.
        shadowOf(select).clickMenuItem(android.R.id.home);
        await("the no-subject zone", () -> screen.noSubjectSelectedZone.getVisibility() == View.VISIBLE);
        assertFalse(screen.searchEnabled);

        screen.findViewById(R.id.button_select_subject).performClick();
        SelectProblemSubjectActivity again = startNext(screen, SelectProblemSubjectActivity.class);
        // Section 3 offers two subjects; picking row 1 fills the list with its one concept and
        // hides the empty zone.
        await("the section's subjects", () -> again.subjectList.getAdapter() != null && again.subjectList.getAdapter().getCount() == 2);
        again.subjectList.performItemClick(null, 1, 1);
        assertEquals("Sine and cosine", awaitRows(screen, 1).getAdapter().getItem(0));
        assertEquals(View.GONE, screen.noSubjectSelectedZone.getVisibility());
    }

    /**
     * Clicks every selector child whose text equals name, treating each child as a TextView. A
     * missing name clicks nothing, so the caller's later wait is what fails.
     */
    private static void tapSubject(LearnConceptListDrawerActivity screen, String name) {
        for (int i = 0; i < screen.getSubjectSelectorView().getChildCount(); i++) {
            View row = screen.getSubjectSelectorView().getChildAt(i);
            if (name.equals(((TextView) row).getText().toString())) row.performClick();
        }
    }

    /**
     * Waits until the fragment's list exists, has an adapter and holds exactly count rows, with no
     * progress showing. A stale list of another size keeps the wait going.
     */
    private static ListView awaitRows(LearnConceptListDrawerActivity screen, int count) {
        await(count + " concept rows", () -> screen.fragment.listView != null && screen.fragment.listView.getAdapter() != null
                && screen.fragment.listView.getAdapter().getCount() == count && !screen.isProgressShowing());
        return screen.fragment.listView;
    }

    /**
     * Waits for a dialog with this message and checks its wrap_text view. It then dismisses the
     * dialog with the positive button, so the test's next step starts with no dialog open.
     */
    private static void assertDialog(String message) {
        AlertDialog dialog = awaitDialog(message);
        assertEquals(message, ((TextView) dialog.findViewById(R.id.wrap_text)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /** Geometry as the section's stored subject, last synced at the given time. */
    private static void prefs(long lastSync) {
        // commit writes synchronously, so both values are stored before the caller launches a
        // screen that reads them.
        LearningToolsApplication.getPreferences().edit().putLong("sectionSubject:1", 101)
                .putLong("lastSync:subject:101", lastSync).commit();
    }

    /**
     * Reads the stamp prefs writes, giving 0 when none is stored.
     */
    private static long lastSync() {
        return LearningToolsApplication.getPreferences().getLong("lastSync:subject:101", 0);
    }
}
