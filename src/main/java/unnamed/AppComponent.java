/*
 * Root Dagger component: exposes the singletons other code pulls directly, injects
 * RegisterFragment and makes screen subcomponents from a DrawerModule.
 */
package unnamed;

import com.obvono.common.services.VtSignInService;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's injection graph. Screens get their own ActivityComponent through plus.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    ActivityComponent plus(DrawerModule module);

    AnalyticsTracker analyticsTracker();

    ApiClient apiClient();

    QotdScheduler qotdScheduler();

    VtSignInService signInService();

    void inject(RegisterFragment fragment);

    /** The tutor presenter for a screen. */
    default Presenter createPresenter(DrawerModule module) {
        // Builds a new subcomponent on every call.
        return plus(module).presenter();
    }
}
