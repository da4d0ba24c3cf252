/*
 * Keeps the signed-in user in static fields, which last for the whole process.
 */
package unnamed;

/**
 * The signed-in user of this run: the id set once authentication succeeds, and the user once it is
 * loaded from the server.
 */
public final class UserSession {
    private static long userId;
    private static UserProfile currentUser;

    private UserSession() {
    }

    public static long getUserId() {
        return userId;
    }

    public static void setUserId(long id) {
        userId = id;
    }

    public static UserProfile getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserProfile user) {
        // Passing a non-null user also overwrites userId with that user's id; passing null leaves
        // userId as it was, so a full reset also needs setUserId(0).
        currentUser = user;
        if (user != null) {
            userId = user.getId();
        }
    }
}
