/*
 * Wraps an EventBus; the injected constructor uses the process-wide default bus, and the other
 * accepts any bus.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's event bus. A subscriber registered twice (a screen and its base class both register)
 * stays registered once.
 */
@Singleton
public class ActionDispatcher {
    private final EventBus bus;

    @Inject
    public ActionDispatcher() {
        this(EventBus.getDefault());
    }

    public ActionDispatcher(EventBus bus) {
        this.bus = bus;
    }

    public void register(Object subscriber) {
        // EventBus throws on a second register of the same object, so the check turns it into a
        // no-op.
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        // Unregistering an object that is not registered does nothing.
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public void post(Object event) {
        bus.post(event);
    }
}
