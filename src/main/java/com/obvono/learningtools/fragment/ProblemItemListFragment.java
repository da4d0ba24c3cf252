package com.obvono.learningtools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.activity.VTActivity;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.Navigation;
import unnamed.NavigationListener;
import unnamed.ProblemItem;
import unnamed.SearchListener;

/**
 * A list of tests; a tap opens the test through the screen. A search shows only the tests whose
 * name holds it. The "emptyText" argument is shown when there are none.
 */
public class ProblemItemListFragment extends Fragment implements SearchListener {
    public List<ProblemItem> problems = new ArrayList<>();
    public String filter;
    public boolean selectable = true;
    public ListView listView;
    public TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        listView = view.findViewById(R.id.item_list);
        emptyView = view.findViewById(R.id.empty_text);
        if (getArguments() != null) emptyView.setText(getArguments().getString("emptyText"));
        listView.setEmptyView(emptyView);
        listView.setChoiceMode(selectable ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                open((ProblemItem) parent.getItemAtPosition(position));
            }
        });
        render();
        return view;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Shows the tests; the screen's progress ends with them. */
    public void setProblems(List<ProblemItem> problems) {
        this.problems = new ArrayList<>(problems);
        if (getActivity() instanceof VTActivity) ((VTActivity) getActivity()).hideProgress();
        render();
    }

    /** The number of tests shown (after the search). */
    public int getProblemCount() {
        return visibleProblems().size();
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

    public List<ProblemItem> visibleProblems() {
        if (filter == null || filter.trim().isEmpty()) return problems;
        List<ProblemItem> found = new ArrayList<>();
        String wanted = filter.trim().toLowerCase(Locale.ROOT);
        for (ProblemItem item : problems) {
            if (item.getName().toLowerCase(Locale.ROOT).contains(wanted)) found.add(item);
        }
        return found;
    }

    public void render() {
        if (listView == null) return;
        final List<ProblemItem> shown = visibleProblems();
        listView.setAdapter(new ArrayAdapter<ProblemItem>(requireContext(), R.layout.row_item, R.id.row_text, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.row_text)).setText(shown.get(position).getName());
                return row;
            }
        });
    }

    public void open(ProblemItem item) {
        Bundle extras = new Bundle();
        extras.putLong("problemId", item.getId());
        extras.putString("problemName", item.getName());
        ((NavigationListener) requireActivity()).openDestination(Navigation.Destination.PracticeTest, extras);
    }
}
