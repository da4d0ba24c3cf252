/*
 * Holds the current search and redraws a list fragment when a search starts or closes; subclasses
 * filter their items with matches.
 */
package com.obvono.learningtools.fragment;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import unnamed.SearchListener;

/**
 * A list fragment that a search narrows to the items whose name holds it.
 */
public abstract class SearchableListFragment extends Fragment implements SearchListener {
    public String filter;

    @Override
    public void performSearch(String query) {
        // The query is stored as given and trimmed at compare time.
        filter = query;
        render();
    }

    @Override
    public void onSearchClosed() {
        filter = null;
        render();
    }

    /** True when there is no search, or the name holds it. */
    public boolean matches(String name) {
        // Both sides are lowercased in the root locale, so the result does not depend on the
        // device's language. A blank query matches every name.
        return filter == null || name.toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT));
    }

    public abstract void render();
}
