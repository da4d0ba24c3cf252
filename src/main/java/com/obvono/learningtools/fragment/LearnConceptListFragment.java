/*
 * Flattens a concept tree into one list and shows each name indented by its depth. A tap opens
 * that concept through the hosting screen. render walks the tree depth first into two parallel
 * lists, shown and depths, and builds the adapter rows from them. A click position therefore
 * indexes shown directly. A search, applied through matches, keeps only matching concepts and
 * drops their indentation.
 */
package com.obvono.learningtools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvono.learningtools.activity.VTActivity;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConceptNode;
import unnamed.Navigation;
import unnamed.NavigationListener;
import unnamed.ItemList;

/**
 * A subject's concept tree, each concept indented under its parent; a tap opens the concept. A
 * search shows only the concepts whose name holds it.
 */
public class LearnConceptListFragment extends SearchableListFragment {
    public List<ConceptNode> concepts = new ArrayList<>();
    public ListView listView;
    /**
     * shown and depths are parallel: depths.get(i) is the indent level of shown.get(i), and both
     * are rebuilt on every render.
     */
    public final List<ConceptNode> shown = new ArrayList<>();
    public final List<Integer> depths = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = ItemList.inflate(inflater, container, false, getString(R.string.message_no_concepts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                ConceptNode concept = shown.get(position);
                Bundle extras = new Bundle();
                extras.putLong("conceptId", concept.id);
                extras.putString("conceptName", concept.name);
                ((NavigationListener) requireActivity()).openDestination(Navigation.Destination.LearnConcept, extras);
            }
        });
        render();
        // The fragment's root is the list's parent view, not the list itself.
        return (View) listView.getParent();
    }

    /** Shows the subject's concepts; the screen's progress ends with them. */
    public void setSubjectNode(List<ConceptNode> concepts) {
        // If this runs before the view exists, render returns early and onCreateView later renders
        // the stored concepts.
        this.concepts = concepts;
        if (getActivity() instanceof VTActivity) ((VTActivity) getActivity()).hideProgress();
        render();
    }

    @Override
    public void render() {
        if (listView == null) return;
        shown.clear();
        depths.clear();
        collect(concepts, 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < shown.size(); i++) {
            StringBuilder indent = new StringBuilder();
            // Each level adds four spaces, so a concept at depth 2 is shown with eight spaces
            // before its name.
            for (int d = 0; d < depths.get(i); d++) indent.append("    ");
            rows.add(indent + shown.get(i).name);
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.row_item, R.id.row_text, rows));
    }

    private void collect(List<ConceptNode> nodes, int depth) {
        for (ConceptNode node : nodes) {
            if (matches(node.name)) {
                shown.add(node);
                // While a search is active every match is flush left, since its parent may have
                // been filtered out.
                depths.add(filter == null ? depth : 0);
            }
            // Children are searched even when their parent does not match, so a matching
            // grandchild still appears.
            collect(node.children, depth + 1);
        }
    }
}
