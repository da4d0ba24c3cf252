/*
 * Nothing leaves the device: track writes one info line per event to the log, using the event's
 * toString.
 */
package unnamed;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Records usage events. Every tracked event is written to the app's log.
 */
@Singleton
public class AnalyticsTracker {

    @Inject
    public AnalyticsTracker() {
    }

    public void track(UsageEvent event) {
        Logger.info("Track %s", event);
    }
}
