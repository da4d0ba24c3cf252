/*
 * Returns the calling thread's name, so log lines show where a callback ran.
 */
package unnamed;

/**
 * Prefix for log lines that come from sync and loader callbacks: the name of the thread they run on.
 */
public final class LogTag {
    private LogTag() {
    }

    public static String get() {
        return Thread.currentThread().getName();
    }
}
