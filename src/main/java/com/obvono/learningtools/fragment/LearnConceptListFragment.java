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

import unnamed.ConceptNode;
import unnamed.Navigation;
import unnamed.NavigationListener;
import unnamed.SearchListener;

/**
 * A subject's concept tree, each concept indented under its parent; a tap opens the concept. A
 * search shows only the concepts whose name holds it.
 */
public class LearnConceptListFragment extends Fragment implements SearchListener {
    public List<ConceptNode> concepts = new ArrayList<>();
    public String filter;
    public ListView listView;
    public final List<ConceptNode> shown = new ArrayList<>();
    public final List<Integer> depths = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        listView = view.findViewById(R.id.item_list);
        TextView emptyView = view.findViewById(R.id.empty_text);
        emptyView.setText(R.string.message_no_concepts);
        listView.setEmptyView(emptyView);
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
        return view;
    }

    /** Shows the subject's concepts; the screen's progress ends with them. */
    public void setSubjectNode(List<ConceptNode> concepts) {
        this.concepts = concepts;
        if (getActivity() instanceof VTActivity) ((VTActivity) getActivity()).hideProgress();
        render();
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
        shown.clear();
        depths.clear();
        collect(concepts, 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < shown.size(); i++) {
            StringBuilder indent = new StringBuilder();
            for (int d = 0; d < depths.get(i); d++) indent.append("    ");
            rows.add(indent + shown.get(i).name);
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.row_item, R.id.row_text, rows));
    }

    private void collect(List<ConceptNode> nodes, int depth) {
        for (ConceptNode node : nodes) {
            if (filter == null || node.name.toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT))) {
                shown.add(node);
                depths.add(filter == null ? depth : 0);
            }
            collect(node.children, depth + 1);
        }
    }
}
