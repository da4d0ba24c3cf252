/*
 * Adds concept requests on top of SubjectLoader, using its api, listeners and notifyError.
 * loadConcepts fetches a subject's concept tree and passes it to every listener that is a
 * Callback. loadConcept fetches a single concept and hands the raw JSON object to the caller's own
 * callback.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Subjects, each subject's concept tree, and a concept's content.
 */
public class ConceptPresenter extends SubjectLoader {

    public interface Callback extends SubjectLoader.Listener {
        void onConceptsLoaded(List<ConceptNode> concepts);
    }

    @Inject
    public ConceptPresenter(ApiClient api, ActionDispatcher bus, Context context) {
        super(api, bus, context);
    }

    public void loadConcepts(ProblemSubject subject) {
        // A null subject sends no request and tells no listener.
        if (subject == null) return;
        api.get("subjects/" + subject.getId() + "/concepts", new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                // Only listeners that are Callbacks hear of concepts. The list is copied so that a
                // listener may remove itself while it is being told.
                List<ConceptNode> concepts = ConceptNode.readAll((JSONArray) result);
                for (SubjectLoader.Listener listener : new ArrayList<>(listeners)) {
                    if (listener instanceof Callback) ((Callback) listener).onConceptsLoaded(concepts);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                // The status is dropped here; only the message is passed on.
                notifyError(message);
            }
        });
    }

    /** A concept's name and content, as the server's JSON object. */
    public void loadConcept(long conceptId, final ApiClient.Callback callback) {
        api.get("concepts/" + conceptId, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to JSONObject, so a different answer type throws a
                // ClassCastException inside the callback.
                callback.onSuccess((JSONObject) result);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }
        });
    }
}
