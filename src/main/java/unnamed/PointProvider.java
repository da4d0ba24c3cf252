/*
 * Screens give fragments their size to scale pictures to fit.
 */
package unnamed;

import android.graphics.Point;

/**
 * A screen that knows its size, for images drawn to fit it.
 */
public interface PointProvider {
    Point getScreenSize();
}
