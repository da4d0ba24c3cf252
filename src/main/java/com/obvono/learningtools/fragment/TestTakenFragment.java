package com.obvono.learningtools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.LoadError;
import unnamed.ProblemItem;
import unnamed.ProblemLoader;
import unnamed.SearchListener;
import unnamed.TestSummary;
import unnamed.UserSession;

/**
 * The tests the user has taken, with their scores, from the server. A search shows only the tests
 * whose name holds it.
 */
public class TestTakenFragment extends Fragment implements SearchListener {
    @Inject public ProblemLoader problemLoader;

    public List<TestSummary> summaries = new ArrayList<>();
    public String filter;
    public ListView listView;
    public ProblemLoader.Listener loadListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(requireActivity())).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        listView = view.findViewById(R.id.item_list);
        TextView emptyView = view.findViewById(R.id.empty_text);
        emptyView.setText(R.string.message_no_tests_taken);
        listView.setEmptyView(emptyView);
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
                summaries = loaded;
                render();
            }
        };
        problemLoader.addListener(loadListener);
        problemLoader.loadSummaries(UserSession.getUserId());
        return view;
    }

    @Override
    public void onDestroyView() {
        problemLoader.removeListener(loadListener);
        super.onDestroyView();
    }

    @Override
    public void performSearch(String query) {
        filter = query;
        render();
    }

    @Override
    public void onSearchClosed() {
        filter = null;
        render();
    }

    public void render() {
        if (listView == null) return;
        List<String> rows = new ArrayList<>();
        for (TestSummary summary : summaries) {
            if (filter == null || summary.name.toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT))) {
                rows.add(getString(R.string.label_test_taken, summary.name, summary.score, summary.total));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.row_item, R.id.row_text, rows));
    }
}
