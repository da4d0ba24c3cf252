/*
 * Shows the app's log text with each line colored by its level prefix and lets the user send the
 * shown text by email. onCreate sets up the scrolling view and, after a short delay, starts a
 * LogLoaderTask with this activity as its listener. When the task calls onLogLoaded, the text is
 * colored line by line, a footer with device, app version and current time is added, and the view
 * scrolls to the end. The email action sends whatever the view holds at that moment.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.DialogUtils;
import unnamed.LogLoaderTask;
import unnamed.UsageEvent;
import unnamed.UserSession;

/**
 * Activity for viewing text log data on devices and for
 * emailing the log text to the developer.
 */
public class DebugLogViewerActivity extends VTActivity implements LogLoaderTask.Listener {

    public static int DEFAULT_COLOR = Color.BLACK;
    /**
     * Keys are two-character prefixes, and a log line starting with one of them takes that color.
     * No prefix begins another, so the HashMap's iteration order never changes which color a line
     * gets.
     */
    public static Map<String, Integer> levelColors = new HashMap<>();
    static {
        // These determine the color applied for log lines depending on their
        // priority.
        levelColors.put("D/", Color.BLUE);
        levelColors.put("I/", DEFAULT_COLOR);
        levelColors.put("W/", Color.argb(255, 255, 140, 0));
        levelColors.put("E/", Color.RED);
    }

    public TextView logText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.Debug);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_log);

        // If the user isn't logged in anymore then just finish.
        if (UserSession.getCurrentUser() == null) {
            // Leaves the screen before any views are looked up or loading is scheduled, and the
            // return stops the rest of onCreate from running.
            finish();
            return;
        }

        // Back button is needed to navigate back.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        logText = (TextView) findViewById(R.id.selection_text);
        // We need to allow scrolling, the log data can be larger than the view.
        logText.setMovementMethod(new ScrollingMovementMethod());

        /**
         * Load the log data asynchronously after a short delay.
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress(R.string.progress_loading, 500);
                new LogLoaderTask(DebugLogViewerActivity.this).execute();
            }
        }, 200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_log_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_email) {
            // SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "debug-logs@mail.example", null));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.debug_email_subject));
            // Sends the view's current text, so after loading it includes the colored log and the
            // device footer.
            sendIntent.putExtra(Intent.EXTRA_TEXT, logText.getText());
            startActivity(Intent.createChooser(sendIntent,
                    getString(R.string.debug_email_message)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the line against each known prefix and returns a new span for the first match. A line
     * with no known prefix, including an empty one, gets DEFAULT_COLOR, the same color as "I/".
     */
    public final Object spanForLine(String line) {
        for (Map.Entry<String, Integer> item : levelColors.entrySet()) {
            if (line.startsWith(item.getKey())) {
                return new ForegroundColorSpan(item.getValue());
            }
        }
        return new ForegroundColorSpan(DEFAULT_COLOR);
    }

    @Override
    public void onLogLoaded(String log) {
        if (log == null) {
            logText.setText(getString(R.string.debug_no_log_data));
        } else {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // split drops trailing empty strings, and every kept line gets its own '\n' back. For
            // "D/a\nE/b", blue covers 0..4 and red covers 4..8.
            for (String line : log.split("\n")) {
                int start = sb.length();
                sb.append(line).append('\n');
                // The span starts at the line's first character and ends after its newline, so
                // every character of the text gets a color.
                sb.setSpan(spanForLine(line), start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            logText.setText(sb);
        }
        StringBuilder deviceDesc = new StringBuilder();
        deviceDesc.append('\n');
        Map<String, String> deviceInfo = DialogUtils.getDeviceInfo(this);
        // A key missing from the map is appended as the text "null" by StringBuilder.
        deviceDesc.append(deviceInfo.get("Manufacturer")).append(" ");
        deviceDesc.append(deviceInfo.get("Model")).append(" ");
        deviceDesc.append(deviceInfo.get("Release")).append("  ");
        deviceDesc.append(deviceInfo.get("Resolution"));
        deviceDesc.append('\n');
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            int versionNumber = info.versionCode;
            String version = info.versionName;
            deviceDesc.append(version);
            // Gives for example "1.2(12)". If the package lookup fails, the version part is left
            // out and only the time follows.
            deviceDesc.append('(').append(versionNumber).append(')');
        } catch (PackageManager.NameNotFoundException nnfe) {
            // Should always be found, so ignore this
        }
        // Produces a local time with a numeric zone offset, formatted in the device's default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        deviceDesc.append('\n').append(df.format(Calendar.getInstance().getTime()));
        deviceDesc.append("\n\n");
        // Goes after either the colored log or the no-data message. append keeps the spans already
        // set.
        logText.append(deviceDesc.toString());
        // Scroll to the bottom of the view.
        logText.post(new Runnable() {
            @Override
            public void run() {

                if (logText != null && logText.getLayout() != null) {
                    // getLineTop at lineCount is the bottom of the last line. For 1200px of text
                    // in an 800px view, this scrolls to 400. Shorter text gives a negative value,
                    // which is clamped to 0.
                    int position = logText.getLayout().getLineTop(logText.getLineCount()) - logText.getHeight();
                    logText.scrollTo(0, position > 0 ? position : 0);
                }

                // Runs whether or not the scroll happened, so the progress shown when loading
                // began is cleared.
                hideProgress();
            }
        });
    }
}
