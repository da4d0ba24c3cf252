// Stand-in for the crash-reporting SDK's crash report (the SDK is not available here).
package unnamed;

public class CrashReport {
    private final String id;
    private final String stackTrace;

    public CrashReport(String id, String stackTrace) {
        this.id = id;
        this.stackTrace = stackTrace;
    }

    public String getId() {
        return id;
    }

    public String getStackTrace() {
        return stackTrace;
    }
}
