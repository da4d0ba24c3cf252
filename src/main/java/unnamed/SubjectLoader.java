/*
 * Sends subject requests through ApiClient and caches every parsed subject in a static map keyed
 * by id, which getSubject reads. loadProblemSubject and fetch report to the registered listeners,
 * while load posts a LoadedEvent or LoadFailedEvent tagged with its requester. A listener hears
 * only responses that arrive while it is in the list. The list keeps each listener until
 * removeListener is called.
 */
package unnamed;

import android.content.Context;

import com.obvono.learningtools.geometry.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Loads subjects from the server: one subject, a section's subjects, or all of them. Every subject
 * loaded is remembered for getSubject. Results go to the listeners, or (load) onto the bus.
 */
public class SubjectLoader {

    public interface Listener {
        void onSubjectLoaded(ProblemSubject subject);

        void onError(String message);

        void onSubjectsLoaded(List<ProblemSubject> subjects);
    }

    public static class LoadedEvent {
        public final Object requester;
        public final List<ProblemSubject> subjects;

        public LoadedEvent(Object requester, List<ProblemSubject> subjects) {
            this.requester = requester;
            this.subjects = subjects;
        }

        /**
         * This is an identity match against the instance that was passed to load.
         */
        public boolean isFor(Object screen) {
            return requester == screen;
        }
    }

    public static class LoadFailedEvent {
        public final Object requester;
        public final String message;

        public LoadFailedEvent(Object requester, String message) {
            this.requester = requester;
            this.message = message;
        }

        public boolean isFor(Object screen) {
            return requester == screen;
        }
    }

    /**
     * Static and concurrent, so subjects loaded by any instance are visible to all instances. A
     * later load of the same id replaces the earlier object.
     */
    private static final Map<Long, ProblemSubject> known = new ConcurrentHashMap<>();

    public final ApiClient api;
    public final ActionDispatcher bus;
    public final Context context;
    /**
     * A plain list that the callbacks below iterate through a copy, so a listener may add or
     * remove listeners while being notified.
     */
    public final List<Listener> listeners = new ArrayList<>();

    @Inject
    public SubjectLoader(ApiClient api, ActionDispatcher bus, Context context) {
        this.api = api;
        this.bus = bus;
        this.context = context;
    }

    /**
     * Returns its argument so that a parse can be wrapped inline.
     */
    public static ProblemSubject remember(ProblemSubject subject) {
        known.put(subject.getId(), subject);
        return subject;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The subject of a targeted app. */
    public long getDefaultSubjectId() {
        // Read from an integer resource, so its value fits in an int even though it is returned as
        // a long.
        return context.getResources().getInteger(R.integer.app_var_targetSubjectId);
    }

    /** A subject already loaded, or null. */
    public ProblemSubject getSubject(long id) {
        return known.get(id);
    }

    /**
     * On success the subject is cached first, so getSubject already finds it when the listeners
     * hear of it; a failure goes to onError.
     */
    public void loadProblemSubject(long id) {
        api.get("subjects/" + id, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                ProblemSubject subject = remember(ProblemSubject.fromJson((org.json.JSONObject) result));
                for (Listener listener : new ArrayList<>(listeners)) listener.onSubjectLoaded(subject);
            }

            @Override
            public void onFailure(int status, String message) {
                notifyError(message);
            }
        });
    }

    /** The subjects of one section (1 practice, 2 diagnostic, 3 concepts, 5 question of the day). */
    public void fetch(int sectionId, String query) {
        // The query is URI-encoded, so spaces and '&' cannot break the parameters; e.g. "a&b" is
        // sent as "a%26b". The section id is a number and goes in as it is.
        api.get("subjects?section=" + sectionId + "&q=" + android.net.Uri.encode(query), new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                List<ProblemSubject> subjects = readAll((JSONArray) result);
                // Every registered listener receives the list, whichever caller started the fetch.
                for (Listener listener : new ArrayList<>(listeners)) listener.onSubjectsLoaded(subjects);
            }

            @Override
            public void onFailure(int status, String message) {
                notifyError(message);
            }
        });
    }

    /** All subjects, posted as LoadedEvent or LoadFailedEvent for the requester. */
    public void load(final Object requester) {
        api.get("subjects", new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                // readAll caches the subjects before the event is posted, so a receiver can
                // already look them up with getSubject.
                bus.post(new LoadedEvent(requester, readAll((JSONArray) result)));
            }

            @Override
            public void onFailure(int status, String message) {
                bus.post(new LoadFailedEvent(requester, message));
            }
        });
    }

    public void notifyError(String message) {
        // Iterates over a copy, as the callbacks above do, so listeners may unregister during
        // onError.
        for (Listener listener : new ArrayList<>(listeners)) listener.onError(message);
    }

    /**
     * A null array gives an empty list. Each element is parsed, cached and kept in the array's
     * order.
     */
    public static List<ProblemSubject> readAll(JSONArray array) {
        List<ProblemSubject> subjects = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            subjects.add(remember(ProblemSubject.fromJson(array.optJSONObject(i))));
        }
        return subjects;
    }
}
