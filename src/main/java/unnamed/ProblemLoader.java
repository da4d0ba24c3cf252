/*
 * Sends diagnostic-test and taken-test requests through ApiClient and fans each answer or failure
 * out to every registered listener. Iteration is over a copy of the listener list, so a listener
 * may remove itself during a call.
 */
package unnamed;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Loads a subject's diagnostic tests, and the tests the user has taken.
 */
public class ProblemLoader {

    public interface Listener {
        void onProblemsUpdated(List<ProblemItem> newlyAdded, List<ProblemItem> updated);

        void onProblemsLoaded(List<ProblemItem> problems);

        void onLoadError(LoadError loadError);

        void onSummariesLoaded(List<TestSummary> summaries);
    }

    public final ApiClient api;
    /**
     * A plain list: adding a listener twice makes it called twice, and removeListener drops one
     * entry.
     */
    public final List<Listener> listeners = new ArrayList<>();

    @Inject
    public ProblemLoader(ApiClient api) {
        this.api = api;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The subject's diagnostic tests whose name holds the query (all for an empty query). */
    public void load(long userId, ProblemSubject subject, String query) {
        // A null subject sends no request, and no listener hears anything.
        if (subject == null) return;
        // The query is URL-encoded into q; for example, the query circle area becomes
        // q=circle%20area.
        api.get("subjects/" + subject.getId() + "/tests?type=diagnostic&q=" + android.net.Uri.encode(query), new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                List<ProblemItem> problems = ProblemItem.readAll((JSONArray) result);
                // Every listener gets the same list instance.
                for (Listener listener : new ArrayList<>(listeners)) listener.onProblemsLoaded(problems);
            }

            @Override
            public void onFailure(int status, String message) {
                notifyError(status, message);
            }
        });
    }

    /** The tests the user has taken, newest first. */
    public void loadSummaries(long userId) {
        api.get("users/" + userId + "/results", new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                JSONArray array = (JSONArray) result;
                List<TestSummary> summaries = new ArrayList<>();
                // A null array gives an empty list; entries keep the server's order.
                for (int i = 0; array != null && i < array.length(); i++) {
                    summaries.add(TestSummary.fromJson(array.optJSONObject(i)));
                }
                for (Listener listener : new ArrayList<>(listeners)) listener.onSummariesLoaded(summaries);
            }

            @Override
            public void onFailure(int status, String message) {
                notifyError(status, message);
            }
        });
    }

    /**
     * Both requests share this path, so a LoadError does not say which one failed. Status and
     * message pass through as received.
     */
    private void notifyError(int status, String message) {
        for (Listener listener : new ArrayList<>(listeners)) listener.onLoadError(new LoadError(status, message));
    }
}
