/*
 * Supplies the screen's Activity to the Dagger graph that installs this module.
 */
package unnamed;

import android.app.Activity;

import dagger.Module;
import dagger.Provides;

/**
 * The screen an ActivityComponent serves.
 */
@Module
public class DrawerModule {
    private final Activity activity;

    public DrawerModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    public Activity activity() {
        return activity;
    }
}
