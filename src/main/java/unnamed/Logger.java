/*
 * Sends each line to logcat and appends it to a file under the app's files directory. init sets
 * that file, and before it is called lines reach logcat only.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * The app's log. Each line goes to logcat and to the log file that the debug log viewer reads,
 * prefixed with its level: D/, I/, W/ or E/.
 */
public final class Logger {
    public static final String TAG = "LearningTools";

    private static File logFile;

    private Logger() {
    }

    public static void init(Context context) {
        logFile = new File(context.getFilesDir(), "app.log");
    }

    public static File getLogFile() {
        return logFile;
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, "D/", format, args);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, "I/", format, args);
    }

    public static void warn(String format, Object... args) {
        write(Log.WARN, "W/", format, args);
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, "E/", format, args);
    }

    /**
     * Synchronized so that lines from several threads are appended whole and in order; the file is
     * opened in append mode and closed again for every line.
     */
    private static synchronized void write(int priority, String prefix, String format, Object... args) {
        // Without args the format is used as it is, so a lone percent sign is safe. Locale.US
        // keeps numbers formatted the same on every device.
        String message = args.length == 0 ? format : String.format(Locale.US, format, args);
        Log.println(priority, TAG, message);
        if (logFile == null) return;
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(prefix + TAG + ": " + message + "\n");
        } catch (IOException e) {
            Log.e(TAG, "Unable to write the log file", e);
        }
    }
}
