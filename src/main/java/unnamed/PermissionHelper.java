/*
 * Checks, requests and reacts to runtime permissions. requestPermissions asks Android, and the
 * screen forwards the result to onRequestPermissionsResult. That method finds the screen's marked
 * method for the same request code by reflection and calls it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvono.learningtools.geometry.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runtime permissions: asks for them (explaining why when Android suggests it) and, once granted,
 * runs the screen's method marked @OnPermissionGranted with the same request code.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * True only when every permission is granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String[] permissions) {
        boolean explain = false;
        for (String permission : permissions) {
            // One permission that wants an explanation is enough to show the rationale before
            // asking for all of them.
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (!explain) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        // Cancel asks for nothing, so no result reaches onRequestPermissionsResult for that
        // request.
        DialogUtils.createBuilder(activity)
                .setMessage(rationale)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /** Runs target's @OnPermissionGranted(requestCode) method when every permission was granted. */
    public static void onRequestPermissionsResult(Object target, int requestCode, int[] grantResults) {
        // An empty result means the request was interrupted, and any single denial also means
        // nothing runs.
        if (grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        // Searches the target's own class first, then each superclass, and runs only the first
        // match. Within one class the order of getDeclaredMethods is not defined.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                OnPermissionGranted marker = method.getAnnotation(OnPermissionGranted.class);
                if (marker != null && marker.value() == requestCode) {
                    try {
                        // Marked methods may be private, hence setAccessible. They must take no
                        // parameters, as invoke passes none, and an exception thrown inside them
                        // comes back wrapped in IllegalStateException.
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException("Unable to run " + method.getName(), e);
                    }
                    return;
                }
            }
        }
    }
}
