/*
 * Requests practice tests, a test's questions and result saves through ApiClient, and fans each
 * answer out to every subscribed listener. Failures of loadPracticeProblems go only to the
 * caller's own callback. Listeners are held in a plain list, and each fan-out iterates over a
 * copy, so a listener may unsubscribe while it is being called.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Loads a subject's practice tests (split into concept and quiz tests), a test's questions, and
 * stores a taken test's result.
 */
public class PracticeTestLoader {

    public interface Listener {
        void onProblemsLoaded(List<ProblemItem> problems);

        void onPracticeTestEvent(PracticeTestEvent event);

        void onPracticeTestsLoaded(List<ProblemItem> conceptProblems, List<ProblemItem> quizProblems);

        void onPracticeProblemsLoaded(List<PracticeProblem> problems);

        /** A failed loadPracticeTests, on the main thread. */
        default void onLoadError(String message) {
        }
    }

    public final ApiClient api;
    /**
     * The order of subscribing is the order of calls. Subscribing one listener twice makes it
     * called twice, and unsubscribe removes one entry.
     */
    public final List<Listener> listeners = new ArrayList<>();

    @Inject
    public PracticeTestLoader(ApiClient api) {
        this.api = api;
    }

    public void subscribe(Listener listener) {
        listeners.add(listener);
    }

    public void unsubscribe(Listener listener) {
        listeners.remove(listener);
    }

    public void loadPracticeTests(long userId, ProblemSubject subject, String query) {
        // A null subject sends no request and calls no listener.
        if (subject == null) return;
        api.get("subjects/" + subject.getId() + "/tests?type=practice&q=" + android.net.Uri.encode(query), new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                List<ProblemItem> all = ProblemItem.readAll((JSONArray) result);
                List<ProblemItem> concept = new ArrayList<>();
                List<ProblemItem> quiz = new ArrayList<>();
                for (ProblemItem item : all) {
                    ("quiz".equals(item.getType()) ? quiz : concept).add(item);
                }
                for (Listener listener : new ArrayList<>(listeners)) {
                    // Each listener gets the full list first and then the two halves.
                    listener.onProblemsLoaded(all);
                    listener.onPracticeTestsLoaded(concept, quiz);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                Logger.error("Practice tests not loaded: %s", message);
                // The status is dropped; listeners only get the message.
                for (Listener listener : new ArrayList<>(listeners)) listener.onLoadError(message);
            }
        });
    }

    /** The questions of one test. */
    public void loadPracticeProblems(long problemId, ApiClient.Callback failure) {
        api.get("tests/" + problemId, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                JSONArray questions = ((JSONObject) result).optJSONArray("questions");
                List<PracticeProblem> problems = new ArrayList<>();
                // A missing questions array gives an empty list, which is still sent to the
                // listeners.
                for (int i = 0; questions != null && i < questions.length(); i++) {
                    problems.add(PracticeProblem.fromJson(questions.optJSONObject(i)));
                }
                for (Listener listener : new ArrayList<>(listeners)) listener.onPracticeProblemsLoaded(problems);
            }

            @Override
            public void onFailure(int status, String message) {
                // Only onFailure of the passed callback is used; a success goes to the listeners
                // and never to it.
                failure.onFailure(status, message);
            }
        });
    }

    /** Stores the user's result for a test. */
    public void saveResult(long userId, final long problemId, String name, final int score, final int total, long seconds) {
        JSONObject body = new JSONObject();
        try {
            // The keys are constants and the values are strings and numbers, so JSONException is
            // not expected; it is rethrown unchecked.
            body.put("problemId", problemId).put("name", name).put("score", score).put("total", total).put("seconds", seconds);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        api.post("users/" + userId + "/results", body, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                // Success and failure both send a PracticeTestEvent, so listeners always hear
                // back; stored tells the two apart.
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onPracticeTestEvent(new PracticeTestEvent(problemId, score, total, true));
                }
            }

            @Override
            public void onFailure(int status, String message) {
                Logger.error("Result of test %d not stored: %s", problemId, message);
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onPracticeTestEvent(new PracticeTestEvent(problemId, score, total, false));
                }
            }
        });
    }
}
