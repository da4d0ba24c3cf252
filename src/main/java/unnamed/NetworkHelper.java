/*
 * Checks for a live network and shows the standard no-connection dialog, optionally with a
 * shortcut to the system settings screen.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.obvono.learningtools.geometry.R;

/**
 * Connectivity check and the no-connection dialog.
 */
public final class NetworkHelper {
    private NetworkHelper() {
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as disconnected, and a
        // network that exists but is still connecting also gives false.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** showSettings adds a button that opens the system settings. */
    public static AlertDialog showNoConnectionDialog(final Activity activity, boolean showSettings) {
        // The close button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder builder = DialogUtils.createBuilder(activity)
                .setTitle(R.string.title_connectivity)
                .setMessage(R.string.no_network)
                .setNegativeButton(R.string.button_close, null);
        if (showSettings) {
            builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }
        // show() builds and displays the dialog; it is returned so the caller can dismiss it
        // later.
        return builder.show();
    }
}
