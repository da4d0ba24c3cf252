package unnamed;

/**
 * Marks a screen or dialog that shows the signed-in user's data and so belongs to an authenticated
 * session.
 */
public interface AuthUiListener {
}
