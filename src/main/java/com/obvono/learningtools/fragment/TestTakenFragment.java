/*
 * Loads the user's test summaries from the server once the view exists and lists each as a name
 * with its score and total. The listener registered in onCreateView receives either the summaries,
 * which are stored and rendered through the search filter, or an error, which is shown in a
 * dialog. The listener is removed in onDestroyView.
 */
package com.obvono.learningtools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.LoadError;
import unnamed.ProblemItem;
import unnamed.ProblemLoader;
import unnamed.ItemList;
import unnamed.TestSummary;
import unnamed.UserSession;

/**
 * The tests the user has taken, with their scores, from the server. A search shows only the tests
 * whose name holds it.
 */
public class TestTakenFragment extends SearchableListFragment {
    /**
     * The loader is injected in onCreate, so it is available when onCreateView subscribes and
     * starts the load.
     */
    @Inject public ProblemLoader problemLoader;

    public List<TestSummary> summaries = new ArrayList<>();
    public ListView listView;
    public ProblemLoader.Listener loadListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(requireActivity())).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = ItemList.inflate(inflater, container, false, getString(R.string.message_no_tests_taken));
        // Only summaries and load errors are acted on; the problem callbacks are left empty.
        loadListener = new ProblemLoader.Listener() {
            @Override
            public void onProblemsUpdated(List<ProblemItem> newlyAdded, List<ProblemItem> updated) {
            }

            @Override
            public void onProblemsLoaded(List<ProblemItem> problems) {
            }

            @Override
            public void onLoadError(LoadError loadError) {
                DialogUtils.showMessage(requireActivity(), getString(R.string.title_activity_tests_taken), loadError.message, true);
            }

            @Override
            public void onSummariesLoaded(List<TestSummary> loaded) {
                // The loaded list replaces the previous one, and render filters it by the current
                // search.
                summaries = loaded;
                render();
            }
        };
        // The listener is added before the load starts, so the summaries reach it.
        problemLoader.addListener(loadListener);
        // A new load starts each time the view is created, keyed by the current user's id.
        problemLoader.loadSummaries(UserSession.getUserId());
        return (View) listView.getParent();
    }

    @Override
    public void onDestroyView() {
        problemLoader.removeListener(loadListener);
        super.onDestroyView();
    }

    @Override
    public void render() {
        if (listView == null) return;
        List<String> rows = new ArrayList<>();
        for (TestSummary summary : summaries) {
            if (matches(summary.name)) {
                // Each row is formatted from the test's name, score and total.
                rows.add(getString(R.string.label_test_taken, summary.name, summary.score, summary.total));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.row_item, R.id.row_text, rows));
    }
}
