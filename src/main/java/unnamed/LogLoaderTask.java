/*
 * Reads the whole log file that Logger writes into one string off the main thread, then hands it
 * to the listener on the main thread through AsyncTask's onPostExecute.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the app's log file in the background; the listener gets its text, or null when there is
 * none.
 */
public class LogLoaderTask extends AsyncTask<Void, Void, String> {

    public interface Listener {
        void onLogLoaded(String log);
    }

    private final Listener listener;

    public LogLoaderTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        File file = Logger.getLogFile();
        // No file set, a missing file and an empty one all give null, and so does a read error
        // below, so the listener cannot tell these cases apart.
        if (file == null || !file.exists() || file.length() == 0) return null;
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String log) {
        listener.onLogLoaded(log);
    }
}
