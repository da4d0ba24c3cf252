/*
 * Adds question-of-the-day loading to SubjectLoader. Each answer is saved to preferences and then
 * passed to the listeners that implement this Listener.
 */
package unnamed;

import android.content.Context;

import com.obvono.learningtools.LearningToolsApplication;

import org.json.JSONObject;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Subjects, and each subject's question of the day.
 */
public class ProblemSubjectStore extends SubjectLoader {

    public interface Listener extends SubjectLoader.Listener {
        void onSuccess(long subjectId, QotdProblem problem);
    }

    @Inject
    public ProblemSubjectStore(ApiClient api, ActionDispatcher bus, Context context) {
        super(api, bus, context);
    }

    /** The subject chosen before for the question of the day (section 5), or -1: the user chooses. */
    @Override
    public long getDefaultSubjectId() {
        return SubjectSelector.storedSubjectId(5);
    }

    /** Loads the subject's question of the day; refresh asks the server for it even when known. */
    public void loadProblems(final long subjectId, boolean refresh) {
        // For example, subject 3 with refresh gives qotd?subjectId=3&refresh=true; without refresh
        // the key is left off.
        api.get("qotd?subjectId=" + subjectId + (refresh ? "&refresh=true" : ""), new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                QotdProblem problem = QotdProblem.fromJson((JSONObject) result);
                // the question shared is the one shown
                LearningToolsApplication.getPreferences().edit().putString("qotdQuestion", problem.question).apply();
                // The preference is written before listeners run, so any of them reading
                // qotdQuestion sees this question. Listeners registered only as
                // SubjectLoader.Listener are skipped.
                for (SubjectLoader.Listener listener : new ArrayList<>(listeners)) {
                    if (listener instanceof Listener) ((Listener) listener).onSuccess(subjectId, problem);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                // The status is dropped; only the message goes on.
                notifyError(message);
            }
        });
    }
}
