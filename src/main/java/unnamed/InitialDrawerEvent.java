package unnamed;

/**
 * Posted before the landing drawer screen opens; every drawer screen still open finishes.
 */
public class InitialDrawerEvent {
}
