// Stand-in for the crash-reporting SDK's Crashes service (the SDK is not available here).
// It keeps the app's crash listener and, once started, turns an uncaught exception into a crash
// report whose attachments (asked of the listener) are written to the app's "crashes" folder.
package com.microsoft.appcenter.crashes;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

import unnamed.CrashAttachment;
import unnamed.CrashListener;
import unnamed.CrashReport;

public final class Crashes {
    private static CrashListener listener;
    private static File reportDirectory;

    private Crashes() {
    }

    public static void setListener(CrashListener crashListener) {
        listener = crashListener;
    }

    /** Called by AppCenterLauncher: crashes of the app are reported from now on. */
    public static void start(Application application) {
        reportDirectory = new File(application.getFilesDir(), "crashes");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                report(error);
                if (previous != null) previous.uncaughtException(thread, error);
            }
        });
    }

    /** Writes the crash and its attachments; returns the report's file. */
    public static File report(Throwable error) {
        StringWriter stack = new StringWriter();
        error.printStackTrace(new PrintWriter(stack));
        CrashReport report = new CrashReport(UUID.randomUUID().toString(), stack.toString());
        reportDirectory.mkdirs();
        File file = new File(reportDirectory, report.getId() + ".txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write(report.getStackTrace());
            if (listener != null) {
                for (CrashAttachment attachment : listener.getAttachments(report)) {
                    out.write("\n--- " + attachment.getFileName() + "\n" + attachment.getText());
                }
            }
        } catch (IOException e) {
            if (listener != null) listener.onSendingFailed(report, e);
        }
        return file;
    }
}
