/*
 * Decides, item by item, whether a refresh is due, fetches it from the server and reports the
 * outcome to registered listeners. A caller must call prepare first: isSyncRequired and sync read
 * the item through the shared request and do nothing without one. The time of each item's last
 * successful sync is stored in SharedPreferences under "lastSync:" plus the adapter's key. The
 * adapter supplies that key, the request path, and the synced item built from the answer.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Refreshes one kind of item (a user, a subject) from the server, at most once an interval: the
 * time of each item's last sync is stored. prepare names the item, isSyncRequired applies the
 * interval, sync fetches it and tells the listeners.
 */
public class SyncManager<T> {

    public interface Listener<T> {
        void onSyncComplete(T item);

        void onSyncError(T item, String errorMessage);

        /** messageId: the text that describes the sync under way. */
        void onSyncProgress(int messageId);

        void onUnauthorized();
    }

    /** How one kind of item is synced. */
    public interface Adapter<T> {
        String key(T item);

        String path(T item);

        /** The synced item made from the server's answer. */
        T apply(T item, Object result);
    }

    /**
     * Sends the GET request for an item; its callback drives the listener calls in sync.
     */
    private final ApiClient api;
    /**
     * Holds one "lastSync:<key>" timestamp in milliseconds per item.
     */
    private final SharedPreferences prefs;
    private final int progressMessageId;
    private final Adapter<T> adapter;
    /**
     * A copy-on-write list lets a listener add or remove listeners while being notified, without a
     * ConcurrentModificationException.
     */
    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first prepare call; item() then returns null, and both isSyncRequired and
     * sync return early.
     */
    private SyncRequest request;

    public SyncManager(ApiClient api, SharedPreferences prefs, int progressMessageId, Adapter<T> adapter) {
        this.api = api;
        this.prefs = prefs;
        this.progressMessageId = progressMessageId;
        this.adapter = adapter;
    }

    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }

    public void prepare(SyncRequest request, T item) {
        // Writes the item into the caller's request object, so the request and this manager share
        // it from then on.
        request.item = item;
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    private T item() {
        // The cast is unchecked: an item of another type put into request.item directly fails only
        // where the item is used as T.
        return request == null ? null : (T) request.item;
    }

    /** True when the prepared item was never synced, or last synced more than maxAgeSeconds ago. */
    public boolean isSyncRequired(long maxAgeSeconds) {
        T item = item();
        if (item == null) return false;
        // A never-synced item reads 0, so the elapsed time is the whole clock value and a sync is
        // due for any ordinary interval.
        long last = prefs.getLong("lastSync:" + adapter.key(item), 0L);
        // Multiplying by 1000L keeps the product a long. Example: maxAgeSeconds 3600 and a sync 30
        // minutes ago gives 1,800,000 > 3,600,000, which is false, so no sync is needed.
        return System.currentTimeMillis() - last > maxAgeSeconds * 1000L;
    }

    public void sync() {
        // The item is captured at call time, so a prepare made while the request is in flight does
        // not change which item the callback reports or stamps.
        final T item = item();
        if (item == null) return;
        for (Listener<T> listener : listeners) listener.onSyncProgress(progressMessageId);
        api.get(adapter.path(item), new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                T synced = adapter.apply(item, result);
                // The timestamp is written only on success, so after a failure isSyncRequired
                // stays true and the next check asks again.
                prefs.edit().putLong("lastSync:" + adapter.key(item), System.currentTimeMillis()).apply();
                for (Listener<T> listener : listeners) listener.onSyncComplete(synced);
            }

            @Override
            public void onFailure(int status, String message) {
                for (Listener<T> listener : listeners) {
                    // An unauthorized status goes to onUnauthorized instead of onSyncError; every
                    // other status passes the server's message through.
                    if (status == ApiClient.UNAUTHORIZED) {
                        listener.onUnauthorized();
                    } else {
                        listener.onSyncError(item, message);
                    }
                }
            }
        });
    }
}
