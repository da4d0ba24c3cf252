/*
 * Holds static helpers used by several screens. These build light dialogs, show a wrapped message
 * dialog, place toasts, hide the soft keyboard, collect device details and colour tabs. None of
 * them keeps any state.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.obvono.learningtools.geometry.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dialogs, toasts and small window helpers shared by the screens.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** A light-themed dialog builder. */
    public static AlertDialog.Builder createBuilder(Context context) {
        // Every dialog built here shares this device-default light alert theme.
        return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    /** Shows a message with a Close button; cancelable also lets back or an outside tap close it. */
    public static AlertDialog showMessage(Context context, String title, String message, boolean cancelable) {
        AlertDialog dialog = createBuilder(context)
                .setTitle(title)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.button_close, null)
                .create();
        // The message goes into an inflated text view rather than setMessage, so that long text
        // wraps within the dialog.
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
        ((TextView) view.findViewById(R.id.wrap_text)).setText(message);
        dialog.setView(view);
        dialog.show();
        return dialog;
    }

    /** Shows a toast, below the anchor view when one is given. */
    public static void showToast(View anchor, Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // Without an anchor the toast keeps its default position.
        if (anchor != null) {
            // Places the toast's top-left corner at the anchor's bottom-left, using the anchor's
            // position within its parent. For example, left 16, top 100 and height 48 give x 16
            // and y 148.
            toast.setGravity(Gravity.TOP | Gravity.START, anchor.getLeft(), anchor.getTop() + anchor.getHeight());
        }
        toast.show();
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focused != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static Map<String, String> getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // LinkedHashMap keeps the insertion order, so the details read Manufacturer, Model,
        // Release, Resolution.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("Manufacturer", Build.MANUFACTURER);
        info.put("Model", Build.MODEL);
        info.put("Release", Build.VERSION.RELEASE);
        // Width before height in pixels, for example "1080x1920".
        info.put("Resolution", metrics.widthPixels + "x" + metrics.heightPixels);
        return info;
    }

    public static void styleTabs(TabLayout tabs) {
        Context context = tabs.getContext();
        // Unselected tabs use TabText and the selected tab uses TabSelectedText; the indicator is
        // ThemeOrange.
        tabs.setTabTextColors(ContextCompat.getColor(context, R.color.TabText),
                ContextCompat.getColor(context, R.color.TabSelectedText));
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.ThemeOrange));
    }
}
