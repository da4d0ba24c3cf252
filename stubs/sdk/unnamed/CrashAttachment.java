// Stand-in for the crash-reporting SDK's report attachment (the SDK is not available here).
package unnamed;

public class CrashAttachment {
    private final String text;
    private final String fileName;

    private CrashAttachment(String text, String fileName) {
        this.text = text;
        this.fileName = fileName;
    }

    public static CrashAttachment fromText(String text, String fileName) {
        return new CrashAttachment(text, fileName);
    }

    public String getText() {
        return text;
    }

    public String getFileName() {
        return fileName;
    }
}
