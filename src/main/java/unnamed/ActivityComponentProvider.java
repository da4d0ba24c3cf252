/*
 * Lets a fragment or dialog reach its host screen's ActivityComponent.
 */
package unnamed;

/**
 * A screen that hands its injection component to its fragments.
 */
public interface ActivityComponentProvider {
    ActivityComponent getActivityComponent();
}
