/*
 * Lets a screen re-apply its toolbar title on request.
 */
package unnamed;

/**
 * A screen whose toolbar shows a title that can be put back after a search.
 */
public interface ToolbarHost {
    void refreshTitle();
}
