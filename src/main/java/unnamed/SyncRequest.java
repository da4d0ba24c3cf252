/*
 * Carries the item that SyncManager.prepare stores and later reads back.
 */
package unnamed;

/**
 * A screen's request to a SyncManager: the item to sync, set by prepare.
 */
public class SyncRequest {
    public Object item;
}
