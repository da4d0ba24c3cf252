// Stand-in for the deep-link SDK's error (the SDK is not available here).
package unnamed;

public class DeepLinkError {
    private final String message;

    public DeepLinkError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
