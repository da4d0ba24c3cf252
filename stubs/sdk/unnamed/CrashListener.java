// Stand-in for the crash-reporting SDK's listener interface (the SDK is not available here).
package unnamed;

public interface CrashListener {
    void onSendingFailed(CrashReport report, Exception e);

    Iterable<CrashAttachment> getAttachments(CrashReport report);
}
