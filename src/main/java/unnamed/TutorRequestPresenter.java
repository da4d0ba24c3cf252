/*
 * Posts a lead to the server for a chosen tutor and turns the asynchronous answer into an event on
 * the dispatcher. Screens learn the outcome only by listening for RequestSucceeded or
 * RequestFailed.
 */
package unnamed;

import javax.inject.Inject;

/**
 * Sends a tutoring request (a lead) to the server; the outcome is posted as RequestSucceeded or
 * RequestFailed.
 */
public class TutorRequestPresenter {

    /**
     * Carries no data: the server's answer is not passed on.
     */
    public static class RequestSucceeded {
    }

    /**
     * Keeps only the server's message; the failure status is dropped.
     */
    public static class RequestFailed {
        public final String message;

        public RequestFailed(String message) {
            this.message = message;
        }
    }

    private final ApiClient api;
    private final ActionDispatcher bus;

    @Inject
    public TutorRequestPresenter(ApiClient api, ActionDispatcher bus) {
        this.api = api;
        this.bus = bus;
    }

    public void submitRequest(long tutorId, LeadRequest request) {
        // Sets the id before toJson so the posted body contains it; the caller's request object is
        // changed as well.
        request.setTutorId(tutorId);
        api.post("leads", request.toJson(), new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                bus.post(new RequestSucceeded());
            }

            @Override
            public void onFailure(int status, String message) {
                bus.post(new RequestFailed(message));
            }
        });
    }
}
