/*
 * Each request method sends one call through ApiClient and, when it answers, posts exactly one
 * event on the ActionDispatcher: its own success event or a UserSaveFailedEvent carrying an error
 * code. Calls that answer with a user go through UserCallback, which parses the user and replaces
 * the session user before the event is posted, so subscribers already find UserSession updated.
 * Events arrive on the main thread, where ApiClient delivers its callbacks. postFailure maps every
 * HTTP failure onto the ERROR_ codes.
 */
package unnamed;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user manager: loads, syncs, saves and erases the signed-in user on the server and posts the
 * outcome as one of its events.
 */
public class AppEvents {
    /**
     * Values of UserSaveFailedEvent.code; postFailure chooses between the first three.
     */
    public static final int ERROR_UNAUTHORIZED = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_NOT_FOUND = 3;
    /** No user is signed in, so nothing was sent. */
    public static final int ERROR_NO_USER = 4;

    public static class UserSyncEvent {
        /**
         * Already the session user when the event is posted.
         */
        public final UserProfile user;

        public UserSyncEvent(UserProfile user) {
            this.user = user;
        }
    }

    public static class UserSaveFailedEvent {
        /**
         * errorMessage is the server's error text, ApiClient's unreachable message, or a fixed
         * text for ERROR_NO_USER.
         */
        public final int code;
        public final String errorMessage;

        public UserSaveFailedEvent(int code, String errorMessage) {
            this.code = code;
            this.errorMessage = errorMessage;
        }
    }

    public static class SyncFinishedEvent {
        public final UserProfile user;

        public SyncFinishedEvent(UserProfile user) {
            this.user = user;
        }
    }

    public static class ProfileChangedEvent {
        public final UserProfile user;

        public ProfileChangedEvent(UserProfile user) {
            this.user = user;
        }
    }

    public static class UserConvertedEvent {
        /**
         * The id that was requested, not one read from the answer.
         */
        public final long userId;

        public UserConvertedEvent(long userId) {
            this.userId = userId;
        }
    }

    public final ApiClient api;
    public final ActionDispatcher bus;

    public AppEvents(ApiClient api, ActionDispatcher bus) {
        this.api = api;
        this.bus = bus;
    }

    public UserProfile getCurrentUser() {
        return UserSession.getCurrentUser();
    }

    /** Loads the user and makes it the session's; posts UserSyncEvent. */
    public void loadUser(long userId) {
        // Same request as syncUser; only the posted event type differs, so subscribers can tell
        // which call answered.
        api.get("users/" + userId, new UserCallback() {
            @Override
            void onUser(UserProfile user) {
                bus.post(new UserSyncEvent(user));
            }
        });
    }

    /** Reloads the session user from the server; posts SyncFinishedEvent. */
    public void syncUser(long userId) {
        api.get("users/" + userId, new UserCallback() {
            @Override
            void onUser(UserProfile user) {
                bus.post(new SyncFinishedEvent(user));
            }
        });
    }

    /** Saves the session user's name, email and (when not empty) password; posts ProfileChangedEvent. */
    public void saveUser(String firstName, String lastName, String email, String password) {
        // Fails at once with no request, posting the failure event from the calling thread.
        if (UserSession.getCurrentUser() == null) {
            bus.post(new UserSaveFailedEvent(ERROR_NO_USER, "No user signed in"));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("firstName", firstName);
            body.put("lastName", lastName);
            body.put("email", email);
            // A password that SpanFormatter.isEmpty judges empty sends no password key at all.
            if (!SpanFormatter.isEmpty(password)) body.put("password", password);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The id comes from the session at the time of the call.
        api.put("users/" + UserSession.getUserId(), body, new UserCallback() {
            @Override
            void onUser(UserProfile user) {
                bus.post(new ProfileChangedEvent(user));
            }
        });
    }

    /** Erases everything the user made on the server; posts UserConvertedEvent. */
    public void eraseUserContent(final long userId) {
        api.delete("users/" + userId + "/content", new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                // The answer's body is ignored; success alone triggers the event.
                bus.post(new UserConvertedEvent(userId));
            }

            @Override
            public void onFailure(int status, String message) {
                postFailure(status, message);
            }
        });
    }

    void postFailure(int status, String message) {
        // 401 gives ERROR_UNAUTHORIZED and 404 gives ERROR_NOT_FOUND; anything else, including
        // status 0 for an unreachable server, gives ERROR_SERVER.
        int code = status == ApiClient.UNAUTHORIZED ? ERROR_UNAUTHORIZED : status == HttpURLConnection.HTTP_NOT_FOUND ? ERROR_NOT_FOUND : ERROR_SERVER;
        bus.post(new UserSaveFailedEvent(code, message));
    }

    /** Makes an answered user the session's, then hands it on. */
    abstract class UserCallback implements ApiClient.Callback {
        /**
         * Receives the parsed user after it has become the session user.
         */
        abstract void onUser(UserProfile user);

        @Override
        public void onSuccess(Object result) {
            UserProfile user = UserProfile.fromJson((JSONObject) result);
            // Set before onUser, so any event handler reading UserSession sees the new user.
            UserSession.setCurrentUser(user);
            onUser(user);
        }

        @Override
        public void onFailure(int status, String message) {
            postFailure(status, message);
        }
    }
}
