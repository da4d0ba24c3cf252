/*
 * Callbacks from the toolbar search: one for each query submitted, and one when the search closes.
 */
package unnamed;

/**
 * Receives the search typed into the toolbar, and its closing.
 */
public interface SearchListener {
    void performSearch(String query);

    void onSearchClosed();
}
