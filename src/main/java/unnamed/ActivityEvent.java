package unnamed;

/**
 * Base of the events that a screen posts about itself.
 */
public class ActivityEvent {
}
