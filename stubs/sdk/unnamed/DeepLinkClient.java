// Stand-in for the deep-link SDK's client (the SDK is not available here): it reads the parameters
// of the link that opened the app, and nothing more.
package unnamed;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeepLinkClient {

    public interface InitListener {
        void onInitFinished(JSONObject referringParams, DeepLinkError error);
    }

    private static DeepLinkClient instance;

    private DeepLinkClient() {
    }

    public static synchronized DeepLinkClient getInstance() {
        if (instance == null) instance = new DeepLinkClient();
        return instance;
    }

    /** The link's query parameters (none without a link), or an error for a link it cannot read. */
    public void initSession(InitListener listener, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        if (data != null) {
            try {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            } catch (JSONException | UnsupportedOperationException e) {
                listener.onInitFinished(null, new DeepLinkError(e.getMessage()));
                return;
            }
        }
        listener.onInitFinished(params, null);
    }
}
