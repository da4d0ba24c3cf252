/*
 * Carries a failed request's status and message from ProblemLoader's callbacks to its listeners.
 */
package unnamed;

/**
 * Why a load failed: the server's status (0 when unreachable) and message.
 */
public class LoadError {
    public final int status;
    public final String message;

    public LoadError(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
