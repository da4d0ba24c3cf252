/*
 * Posts the subject, message and sender to the feedback endpoint. It then reports either the
 * current user, an unauthorized status or an error message to the caller's two listeners.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;

/**
 * Sends the user's feedback to the server.
 */
public class FeedbackService {

    public interface SuccessListener<T> {
        void onSuccess(T result);
    }

    public interface FailureListener {
        void onUnauthorized();

        void onError(String errorMsg);
    }

    private final ApiClient api;

    @Inject
    public FeedbackService(ApiClient api) {
        this.api = api;
    }

    /** On success the listener gets the user who sent it. */
    public void submit(String subject, String message, String from, final SuccessListener<UserProfile> success, final FailureListener failure) {
        JSONObject body = new JSONObject();
        try {
            // Each put returns the same object, so one chain fills all three fields.
            body.put("subject", subject).put("message", message).put("from", from);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and no request is sent.
            throw new IllegalStateException(e);
        }
        api.post("feedback", body, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                // The server's result is ignored; the listener receives UserSession's current user
                // at the time of the answer.
                success.onSuccess(UserSession.getCurrentUser());
            }

            @Override
            public void onFailure(int status, String message) {
                // Only the UNAUTHORIZED status gets its own path; every other failure passes on
                // just its message.
                if (status == ApiClient.UNAUTHORIZED) {
                    failure.onUnauthorized();
                } else {
                    failure.onError(message);
                }
            }
        });
    }
}
