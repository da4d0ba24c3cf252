/*
 * Receives titles, each tagged with an int type, from a screen's fragments.
 */
package unnamed;

/**
 * Receives titles from a screen's fragments.
 */
public interface TitleListener {
    void onTitleUpdated(int type, String title);
}
