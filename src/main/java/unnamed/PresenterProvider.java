/*
 * Fragments ask their screen for the one Presenter it owns.
 */
package unnamed;

/**
 * A screen that owns the tutor presenter its fragments use.
 */
public interface PresenterProvider {
    Presenter getPresenter();
}
