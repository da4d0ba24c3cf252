/*
 * Requests the setup endpoint, turns its promoSubjects array into subjects, and posts a
 * SuccessEvent or FailureEvent on the dispatcher. Each event carries the object passed to start. A
 * screen uses isFor to skip results that another requester asked for.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Loads the app's setup from the server (the subjects with promotions) and posts SuccessEvent or
 * FailureEvent for the screen that asked.
 */
public class SetupLoader {

    public static class SuccessEvent {
        public final Object requester;
        public final List<ProblemSubject> subjects;

        public SuccessEvent(Object requester, List<ProblemSubject> subjects) {
            this.requester = requester;
            this.subjects = subjects;
        }

        /**
         * This is an identity check, so only the very instance passed to start matches, not an
         * equal one.
         */
        public boolean isFor(Object screen) {
            return requester == screen;
        }
    }

    public static class FailureEvent {
        public final Object requester;
        public final String message;

        public FailureEvent(Object requester, String message) {
            this.requester = requester;
            this.message = message;
        }

        public boolean isFor(Object screen) {
            return requester == screen;
        }
    }

    private final ApiClient api;
    private final ActionDispatcher bus;

    @Inject
    public SetupLoader(ApiClient api, ActionDispatcher bus) {
        this.api = api;
        this.bus = bus;
    }

    public void start(final Object requester) {
        api.get("setup", new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                // A missing promoSubjects array leaves the list empty, and the result is still
                // posted as a success.
                JSONArray promo = ((JSONObject) result).optJSONArray("promoSubjects");
                List<ProblemSubject> subjects = new ArrayList<>();
                for (int i = 0; promo != null && i < promo.length(); i++) {
                    subjects.add(ProblemSubject.fromJson(promo.optJSONObject(i)));
                }
                bus.post(new SuccessEvent(requester, subjects));
            }

            @Override
            public void onFailure(int status, String message) {
                // The status code is dropped; only the message reaches the screen.
                bus.post(new FailureEvent(requester, message));
            }
        });
    }
}
