/*
 * Sends requests to the server one at a time on a single background thread and hands every answer
 * to the main thread. get, post, put and delete all go through request, which reads the address
 * and the token on the calling thread, runs the HTTP exchange on the executor, parses the body and
 * ends in deliverSuccess or deliverFailure. Each call gets exactly one callback. A setToken made
 * after a call is queued affects only later calls.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obvono.learningtools.geometry.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's client for its API server. Requests run on a background thread and answer on the main
 * thread. The server's address is the "apiBaseUrl" setting, by default the api_base_url string.
 */
public class ApiClient {

    public static final String BASE_URL_SETTING = "apiBaseUrl";
    /**
     * Compared by AppEvents.postFailure to tell expired or missing authentication from other
     * errors.
     */
    public static final int UNAUTHORIZED = 401;

    public interface Callback {
        /** The parsed body: a JSONObject, a JSONArray, or null for an empty body. */
        void onSuccess(Object result);

        /** status is the HTTP status, or 0 when the server could not be reached. */
        void onFailure(int status, String message);
    }

    private final Context context;
    /**
     * A single thread keeps requests in submission order, and a slow request holds back the ones
     * queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so that a token set on one thread is seen by request calls from any thread.
     */
    private volatile String token;

    public ApiClient(Context context) {
        // The application context is kept, so the client holds no reference to a screen.
        this.context = context.getApplicationContext();
    }

    public String getBaseUrl() {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(BASE_URL_SETTING, context.getString(R.string.api_base_url));
        // Guarantees one slash before the path: a base ending in "api" becomes "api/", so path
        // "users/5" joins as "api/users/5".
        return url.endsWith("/") ? url : url + "/";
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void get(String path, Callback callback) {
        request("GET", path, null, callback);
    }

    public void post(String path, JSONObject body, Callback callback) {
        request("POST", path, body, callback);
    }

    public void put(String path, JSONObject body, Callback callback) {
        request("PUT", path, body, callback);
    }

    public void delete(String path, Callback callback) {
        request("DELETE", path, null, callback);
    }

    public void request(final String method, final String path, final JSONObject body, final Callback callback) {
        // URL and token are read now, not when the queued task runs.
        final String url = getBaseUrl() + path;
        final String authToken = token;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String text;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // Timeouts in milliseconds: 10 s to connect, 20 s for each read.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    if (authToken != null) {
                        // Without a token the request goes out unauthenticated.
                        connection.setRequestProperty("Authorization", "Bearer " + authToken);
                    }
                    if (body != null) {
                        // A body is written only when one is given; get and delete always pass
                        // null.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    status = connection.getResponseCode();
                    // Statuses from 400 up have their body on the error stream, which may be null
                    // and then reads as empty text.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    text = in == null ? "" : readAll(in);
                    connection.disconnect();
                } catch (IOException e) {
                    Logger.error("%s %s failed: %s", method, path, e.getMessage());
                    deliverFailure(callback, 0, context.getString(R.string.error_server_unreachable));
                    return;
                }
                try {
                    // Empty or blank text gives a null result; otherwise nextValue yields an
                    // object, an array or a plain value.
                    Object result = text.trim().isEmpty() ? null : new JSONTokener(text).nextValue();
                    if (status < 400) {
                        deliverSuccess(callback, result);
                    } else {
                        // Prefers the "error" field of an object body, else the raw text; a 404
                        // answering {"error":"Not found"} is reported as "Not found".
                        String message = result instanceof JSONObject
                                ? ((JSONObject) result).optString("error", text) : text;
                        Logger.warn("%s %s answered %d: %s", method, path, status, message);
                        deliverFailure(callback, status, message);
                    }
                } catch (JSONException e) {
                    // An unparseable body is a failure even with a 2xx status, carrying the
                    // parser's message.
                    deliverFailure(callback, status, e.getMessage());
                }
            }
        });
    }

    private void deliverSuccess(final Callback callback, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so callbacks may touch views.
                callback.onSuccess(result);
            }
        });
    }

    private void deliverFailure(final Callback callback, final int status, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(status, message);
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        // readAll closes the stream it is given.
        in.close();
        // Decoded as UTF-8 whatever charset the response declares.
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
