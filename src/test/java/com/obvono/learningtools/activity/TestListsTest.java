/*
 * Tests the subject-driven test lists: the diagnostic list, the practice list with its tabs, the
 * search over the diagnostic list and the subject picker, as well as taking a test through to its
 * result. Tests sign in or start up, set the stored subject and sync timestamps in preferences,
 * launch a list screen and poll the views until the expected rows appear. The static helpers
 * capture the next started screen as a controller so its lifecycle can be driven, tap rows by
 * their text, read list contents, advance the main looper's clock and read the app's log file.
 * Server behaviour is changed by clearing the stub store's tokens, which makes the next request
 * fail as unauthorized.
 */
package com.obvono.learningtools.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.fragment.PracticeTestFragment;
import com.obvono.learningtools.fragment.TestTakenFragment;
import com.obvono.learningtools.geometry.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Logger;
import unnamed.ProblemItem;
import unnamed.UsageEvent;
import unnamed.UserProfile;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestListsTest extends AppTestBase {

    @Test
    public void diagnosticTestFromTheDrawerIsTakenToItsResultAndListedAsTaken() throws Exception {
        FindTutorDrawerActivity landing = startUpAs(false, FindTutorDrawerActivity.class);
        tapDrawerEntry(landing, R.string.drawer_diagnostic_test);
        // Kept as a controller so the list screen can later be stopped and restarted as if it had
        // been covered by the test screen.
        ActivityController<DiagnosticTestListDrawerActivity> listScreen = next(landing, DiagnosticTestListDrawerActivity.class);
        DiagnosticTestListDrawerActivity list = listScreen.get();
        assertEquals("Select a subject within Geometry", list.selectSubjectText.getText().toString());
        tapRow(list.getSubjectSelectorView(), "Geometry");
        // The chosen subject has not been synced yet, so a sync dialog asks first; accepting it
        // loads the two diagnostic tests.
        awaitDialog("the sync dialog").getButton(Dialog.BUTTON_POSITIVE).performClick();
        await("the diagnostic tests", () -> names(list.problemListFragment.listView)
                .equals(Arrays.asList("Geometry diagnostic", "Angles and lines diagnostic")));
        assertFalse(list.isProgressShowing());

        list.problemListFragment.listView.performItemClick(null, 0, 0);
        ActivityController<PracticeTestActivity> testScreen = next(list, PracticeTestActivity.class);
        // The list is paused and stopped as it would be once the test screen covers it, which sets
        // up the reload checked later.
        listScreen.pause().stop();
        Intent opened = testScreen.getIntent();
        assertTrue(opened.getBooleanExtra("fromDiagnostic", false));
        assertEquals("diagnostic_tests.svg", opened.getStringExtra("titleSvgName"));
        assertEquals(UsageEvent.EventScreen.DiagnosticTest, opened.getSerializableExtra("analyticsScreen"));
        PracticeTestFragment test = (PracticeTestFragment) testScreen.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The first question is ready once its four answer choices have been added.
        await("the first question", () -> test.answerGroup.getChildCount() == 4);
        assertEquals("How many degrees are in the angles of a triangle?", test.questionText.getText().toString());

        // the time runs while the test is on screen, not while it is left
        long time = test.getTotalTime();
        // Advancing the main looper 3 seconds while on screen adds 3 to the total time.
        idle(3);
        assertEquals(time + 3, test.getTotalTime());
        testScreen.pause();
        idle(3);
        testScreen.resume();
        idle(1);
        // The 3 seconds while paused are not counted and the 1 second after resume is, so the
        // total is time + 3 + 1 = time + 4.
        assertEquals(time + 4, test.getTotalTime());

        // Each answer is tapped and then Next; these three answers score 2 of the 3 questions.
        for (String answer : new String[]{"180", "6", "6"}) {
            tapRow(test.answerGroup, answer);
            test.nextButton.performClick();
        }
        ResultsViewActivity results = startNext(testScreen.get(), ResultsViewActivity.class);
        assertEquals("You answered 2 of 3 correctly", ((TextView) results.findViewById(R.id.results_score)).getText().toString());
        assertTrue(testScreen.get().isFinishing());
        // The result is stored on the server asynchronously, so the test polls for exactly one
        // result of the current user.
        await("the result stored", () -> server.store.results(UserSession.getUserId()).length() == 1);

        // back on the list, it loads again for the test just taken
        int loads = log().split("problems loaded from db", -1).length;
        listScreen.restart().start().resume();
        await("the list reloaded", () -> log().split("problems loaded from db", -1).length == loads + 1);

        tapDrawerEntry(list, R.string.drawer_tests_taken);
        TestTakenActivity taken = startNext(list, TestTakenActivity.class);
        TestTakenFragment takenList = (TestTakenFragment) taken.getSupportFragmentManager().findFragmentById(R.id.fragment);
        await("the test taken", () -> names(takenList.listView).equals(Arrays.asList("Geometry diagnostic: 2 of 3")));
    }

    @Test
    public void practiceListShowsTheStoredSubjectsEmptyTextThenCountedTabsOrTheQuizOnlyList() throws Exception {
        UserProfile user = signIn();
        // Stores a subject for section 1 before launch, so the list opens on that subject without
        // a selection.
        LearningToolsApplication.getPreferences().edit().putLong("sectionSubject:1", 103).commit();
        PracticeTestListDrawerActivity list = launch(PracticeTestListDrawerActivity.class, new Intent());

        // the stored subject, Algebra, has no practice tests
        await("the test results synced", () -> LearningToolsApplication.getPreferences().contains("lastSync:user:" + user.getId()));
        await("the subject synced", () -> LearningToolsApplication.getPreferences().contains("lastSync:subject:103"));
        await("the empty text", () -> !list.isProgressShowing());
        assertEquals(View.GONE, list.tabLayout.getVisibility());
        assertEquals("There are no practice tests for this subject.", list.emptyStateFragment.emptyView.getText().toString());
        assertEquals(View.VISIBLE, list.emptyStateFragment.emptyView.getVisibility());

        tapRow(list.getSubjectSelectorView(), "Geometry");
        await("the tabs", () -> list.tabLayout.getVisibility() == View.VISIBLE);
        // Tab titles carry the count of items in each tab.
        assertEquals("2 tests by concept", list.tabLayout.getTabAt(0).getText().toString());
        assertEquals("1 quiz", list.tabLayout.getTabAt(1).getText().toString());
        assertFalse(list.isProgressShowing());
        list.tabLayout.getTabAt(1).select();
        // Selecting the quiz tab logs no tab selection, while going back to the concept tab logs
        // one with its name.
        assertFalse(log().contains("source=Tab"));
        list.tabLayout.getTabAt(0).select();
        assertTrue(log().contains("screen=PracticeTestList action=Selected source=Tab TabName=Concept"));

        tapRow(list.getSubjectSelectorView(), "Trigonometry");
        await("the quiz-only list", () -> names(list.emptyStateFragment.listView).equals(Arrays.asList("Trigonometry quiz")));
        // A subject that has only quizzes hides the tabs and the pager and shows one list in the
        // frame instead.
        assertEquals(View.GONE, list.tabLayout.getVisibility());
        assertEquals(View.GONE, list.viewPager.getVisibility());
        assertEquals(View.VISIBLE, list.frameLayout.getVisibility());

        tapRow(list.getSubjectSelectorView(), "Algebra");
        await("the empty text again", () -> names(list.emptyStateFragment.listView).isEmpty());
        assertEquals(View.VISIBLE, list.emptyStateFragment.emptyView.getVisibility());

        // A failed load of a synced subject's tests ends the progress with a message.
        server.store.tokens.clear();
        tapRow(list.getSubjectSelectorView(), "Geometry");
        awaitDialog("the load error");
        assertFalse(list.isProgressShowing());
    }

    @Test
    public void aRecreatedPracticeListFillsTheTabsItShows() throws Exception {
        signIn();
        // Section 1 is given a stored subject, so the list can build its tabs without a selection.
        LearningToolsApplication.getPreferences().edit().putLong("sectionSubject:1", 101).commit();
        ActivityController<PracticeTestListDrawerActivity> screen = Robolectric.buildActivity(PracticeTestListDrawerActivity.class,
                new Intent().setClass(RuntimeEnvironment.getApplication(), PracticeTestListDrawerActivity.class)).setup();
        await("the tabs", () -> screen.get().tabLayout.getVisibility() == View.VISIBLE);
        // Recreating the screen builds new fragments; the concept tab shown must be filled again
        // with its 2 tests.
        PracticeTestListDrawerActivity recreated = screen.recreate().get();
        await("the concept tests in the shown tab", () -> recreated.tabLayout.getVisibility() == View.VISIBLE
                && recreated.conceptFragment.listView != null && names(recreated.conceptFragment.listView).size() == 2);
    }

    @Test
    public void diagnosticListRestoresItsSubjectWithoutSyncSearchesAndReportsUnauthorized() throws Exception {
        UserProfile user = signIn();
        long now = System.currentTimeMillis();
        // Timestamps of now for the user and both subjects mark them as just synced, so the
        // restored subject loads from the local database with no sync dialog.
        LearningToolsApplication.getPreferences().edit().putLong("sectionSubject:2", 101)
                .putLong("lastSync:user:" + user.getId(), now).putLong("lastSync:subject:101", now).putLong("lastSync:subject:103", now).commit();
        DiagnosticTestListDrawerActivity list = launch(DiagnosticTestListDrawerActivity.class, new Intent());
        await("the diagnostic tests", () -> names(list.problemListFragment.listView).size() == 2);
        // Only progress dialogs were shown, so no sync prompt was raised.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertTrue(dialog instanceof ProgressDialog);
        // The subject's timestamp is unchanged, which confirms that no new sync happened.
        assertEquals(now, LearningToolsApplication.getPreferences().getLong("lastSync:subject:101", 0));

        await("the search action", () -> list.searchItem != null);
        list.searchItem.expandActionView();
        SearchView search = (SearchView) list.searchItem.getActionView();
        // Submitting a query filters the list by name; during a search the toolbar icon changes
        // and the subject selector is hidden.
        search.setQuery("angles", true);
        assertEquals(Arrays.asList("Angles and lines diagnostic"), names(list.problemListFragment.listView));
        assertEquals("x_in_circle.svg", list.toolbarIcon);
        assertEquals(View.GONE, list.getSubjectSelectorView().getVisibility());
        search.setQuery("circles", true);
        // A query with no match shows the empty view with the subject's empty text.
        assertEquals(View.VISIBLE, list.problemListFragment.emptyView.getVisibility());
        assertEquals("There are no diagnostic tests for this subject.", list.problemListFragment.emptyView.getText().toString());
        // Collapsing the search restores the full list, the normal icon and the selector.
        list.searchItem.collapseActionView();
        assertEquals(2, names(list.problemListFragment.listView).size());
        assertEquals("diagnostic_tests.svg", list.toolbarIcon);
        assertEquals(View.VISIBLE, list.getSubjectSelectorView().getVisibility());

        server.store.tokens.clear();
        // This subject has no sync timestamp, so it asks to sync, and the sync is rejected as
        // unauthorized.
        tapRow(list.getSubjectSelectorView(), "Trigonometry");
        awaitDialog("the sync dialog").getButton(Dialog.BUTTON_POSITIVE).performClick();
        Dialog error = awaitDialog("the unauthorized answer");
        assertEquals("User unauthorized", ((TextView) error.findViewById(R.id.wrap_text)).getText().toString());
        assertFalse(list.isProgressShowing());

        // A synced subject's failed load ends the progress with a message.
        error.dismiss();
        tapRow(list.getSubjectSelectorView(), "Algebra");
        awaitDialog("the load error");
        assertFalse(list.isProgressShowing());
    }

    @Test
    public void withoutSubjectsTheDiagnosticListOffersTheSubjectScreenAndListsTheChosenSubject() throws Exception {
        // Set before sign-in so the diagnostic list starts with no stored subject and offers an
        // add row in its selector.
        LearningToolsApplication.targetedApp = false;
        signIn();
        DiagnosticTestListDrawerActivity list = launch(DiagnosticTestListDrawerActivity.class, new Intent());
        tapRow(list.getSubjectSelectorView(), list.getString(R.string.subject_add));
        SelectProblemSubjectActivity select = startNext(list, SelectProblemSubjectActivity.class);
        // The subject screen is opened for section 2, the diagnostic section.
        assertEquals(2, select.getIntent().getIntExtra("sectionId", 0));
        assertEquals("Diagnostic tests", select.titleView.getText().toString());
        await("the section's subjects", () -> select.subjectList.getAdapter() != null && select.subjectList.getAdapter().getCount() == 3);
        // Leaving the subject screen with home and choosing nothing shows the no-subject area and
        // keeps search disabled.
        shadowOf(select).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, list.noSubjectSelectedZone.getVisibility());
        assertFalse(list.searchEnabled);

        list.findViewById(R.id.button_select_subject).performClick();
        SelectProblemSubjectActivity again = startNext(list, SelectProblemSubjectActivity.class);
        await("the section's subjects", () -> again.subjectList.getAdapter() != null && again.subjectList.getAdapter().getCount() == 3);
        // Picking the row at position 1 selects it as the last subject and the only stored one,
        // and hides the no-subject area.
        again.subjectList.performItemClick(null, 1, 1);
        assertEquals(View.GONE, list.noSubjectSelectedZone.getVisibility());
        assertEquals("Trigonometry", LearningToolsApplication.getLastProblemSubject().getName());
        assertEquals(1, LearningToolsApplication.getSubjectCount());
        awaitDialog("the sync dialog").getButton(Dialog.BUTTON_POSITIVE).performClick();
        await("the subject's tests", () -> names(list.problemListFragment.listView).equals(Arrays.asList("Trigonometry diagnostic")));
    }

    /** The screen the app started last, created and resumed, kept as its controller. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Polls, because screens may be started asynchronously; only an intent whose component
        // names the wanted class ends the wait.
        await(type.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        });
        // Consumes the intent just checked and builds, creates and resumes the screen from it, so
        // the same intent is not returned to a later call.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    static void tapRow(ViewGroup rows, String text) {
        // Polls until a child with exactly this text exists and clicks the first match; every
        // child must be a TextView, or the cast fails.
        await("a row " + text, () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i)).getText().toString().equals(text)) {
                    rows.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        // A missing adapter gives an empty list, so callers can poll before the list is set up.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Problem rows are named by their problem name and any other row by its toString.
            names.add(item instanceof ProblemItem ? ((ProblemItem) item).getName() : item.toString());
        }
        return names;
    }

    static void idle(int seconds) {
        // Moves the main looper's clock forward and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String log() {
        try {
            // Reads the whole log each call, in the platform's default charset.
            return new String(Files.readAllBytes(Logger.getLogFile().toPath()));
        } catch (java.io.IOException e) {
            // An unreadable log fails the test at once instead of returning partial text.
            throw new IllegalStateException(e);
        }
    }
}
