/*
 * Shows the tests given to setProblems, filtered by the current search, and opens the tapped test
 * through the hosting screen. visibleProblems applies the filter. render, getProblemCount and the
 * click handler all work from that filtered list, so positions and counts agree with what is on
 * screen.
 */
package com.obvono.learningtools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvono.learningtools.activity.VTActivity;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Navigation;
import unnamed.NavigationListener;
import unnamed.ItemList;
import unnamed.ProblemItem;

/**
 * A list of tests; a tap opens the test through the screen. A search shows only the tests whose
 * name holds it. The "emptyText" argument is shown when there are none.
 */
public class ProblemItemListFragment extends SearchableListFragment {
    public List<ProblemItem> problems = new ArrayList<>();
    /**
     * The flag is read only in onCreateView, so setSelectable must be called before the view is
     * created.
     */
    public boolean selectable = true;
    public ListView listView;
    public TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the empty message is null.
        listView = ItemList.inflate(inflater, container, false, getArguments() == null ? null : getArguments().getString("emptyText"));
        emptyView = (TextView) listView.getEmptyView();
        listView.setChoiceMode(selectable ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The adapter holds the filtered list, so the item at a position is the row that
                // was tapped, even during a search.
                open((ProblemItem) parent.getItemAtPosition(position));
            }
        });
        render();
        return (View) listView.getParent();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Shows the tests; the screen's progress ends with them. */
    public void setProblems(List<ProblemItem> problems) {
        // The caller's list is copied, so later changes to it do not alter what is shown.
        this.problems = new ArrayList<>(problems);
        if (getActivity() instanceof VTActivity) ((VTActivity) getActivity()).hideProgress();
        render();
    }

    /** The number of tests shown (after the search). */
    public int getProblemCount() {
        // The filter is applied again on each call, so the count follows the current search.
        return visibleProblems().size();
    }

    public List<ProblemItem> visibleProblems() {
        List<ProblemItem> found = new ArrayList<>();
        for (ProblemItem item : problems) {
            if (matches(item.getName())) found.add(item);
        }
        return found;
    }

    @Override
    public void render() {
        if (listView == null) return;
        final List<ProblemItem> shown = visibleProblems();
        // getView sets the name itself, instead of ArrayAdapter's default toString text.
        listView.setAdapter(new ArrayAdapter<ProblemItem>(requireContext(), R.layout.row_item, R.id.row_text, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.row_text)).setText(shown.get(position).getName());
                return row;
            }
        });
    }

    /**
     * The tapped test's id and name are passed to the practice test screen as its arguments.
     */
    public void open(ProblemItem item) {
        Bundle extras = new Bundle();
        extras.putLong("problemId", item.getId());
        extras.putString("problemName", item.getName());
        ((NavigationListener) requireActivity()).openDestination(Navigation.Destination.PracticeTest, extras);
    }
}
