/*
 * Carries the name of where a user leaves a drawer screen to.
 */
package unnamed;

/**
 * A user's request to leave a drawer screen: a MainActivity target name, "ExitApp" or
 * "SignInAnotherUser".
 */
public class UserAction {
    public final String action;

    public UserAction(String action) {
        this.action = action;
    }
}
