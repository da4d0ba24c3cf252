// Stand-in for the crash-reporting SDK's start call (the SDK is not available here): starts the
// Crashes stand-in for the app; the app secret names the app at the SDK's service, which is not
// contacted.
package unnamed;

import android.app.Application;

import com.microsoft.appcenter.crashes.Crashes;

public final class AppCenterLauncher {
    private AppCenterLauncher() {
    }

    public static void start(Application application, String appSecret, Class<?>... services) {
        for (Class<?> service : services) {
            if (service == Crashes.class) Crashes.start(application);
        }
    }
}
