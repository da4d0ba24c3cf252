/*
 * Fragments call openDestination instead of starting screens; closeAllDrawers does nothing unless
 * overridden.
 */
package unnamed;

import android.os.Bundle;

/**
 * A screen that opens destinations for its fragments.
 */
public interface NavigationListener {
    void openDestination(Navigation.Destination destination, Bundle extras);

    default void closeAllDrawers() {
    }
}
