/*
 * Adds a toolbar search action to drawer screens and forwards submitted queries to every attached
 * fragment that is a SearchListener. Submitting a query sets searchOpen and searchQuery.
 * Collapsing the action view calls onSearchClosed, which goes through refreshTitle to clearSearch.
 * clearSearch notifies the fragments and collapses the view if it is still expanded.
 * setSearchEnabled rebuilds the menu so the action's visibility follows searchEnabled.
 */
package com.obvono.learningtools.activity;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.obvono.learningtools.geometry.R;

import unnamed.SearchListener;
import unnamed.ToolbarHost;

/**
 * A drawer screen with a search action in its toolbar. The search goes to every fragment of the
 * screen that is a SearchListener; closing it puts the title back.
 */
public class SearchableDrawerActivity extends DrawerActivity implements SearchListener, ToolbarHost {

    /** True while a search is applied; searchQuery holds it. */
    public boolean searchOpen = false;
    public String searchQuery;
    public boolean searchEnabled = true;
    public MenuItem searchItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            // Applied again every time the menu is rebuilt, which is how setSearchEnabled takes
            // effect.
            searchItem.setVisible(searchEnabled);
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    performSearch(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the SearchView; a search runs only on
                    // submit.
                    return false;
                }
            });
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    onSearchClosed();
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void performSearch(String query) {
        searchOpen = true;
        searchQuery = query;
        // Reaches only fragments held directly by this activity's fragment manager, not fragments
        // nested inside them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchListener) {
                ((SearchListener) fragment).performSearch(query);
            }
        }
    }

    @Override
    public void onSearchClosed() {
        refreshTitle();
    }

    @Override
    public void refreshTitle() {
        clearSearch();
    }

    /** Ends the search: the fragments show everything again and the search view closes. */
    public void clearSearch() {
        boolean wasOpen = searchOpen;
        searchOpen = false;
        searchQuery = null;
        // This early return makes clearSearch act once per search. collapseActionView below fires
        // the collapse listener, which calls back into clearSearch, and by then searchOpen is
        // already false. Closing a search that was never submitted therefore notifies no
        // fragments.
        if (!wasOpen) return;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchListener) {
                ((SearchListener) fragment).onSearchClosed();
            }
        }
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
    }

    public void setSearchEnabled(boolean enabled) {
        searchEnabled = enabled;
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, which applies the new
        // visibility.
        invalidateOptionsMenu();
    }
}
