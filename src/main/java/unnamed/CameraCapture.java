/*
 * Takes one photo through the device's camera app. start creates an empty temporary file in
 * directory and hands the camera app a FileProvider uri to write into; the host then gets the
 * camera's result under requestCode and calls getBitmap to decode the file, and release deletes
 * it. Any failing step leaves its reason in error, which stays until overwritten.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.io.File;
import java.io.IOException;

/**
 * Takes one picture with the device's camera app into a file of the given directory, and reads it
 * back at most maxSize pixels wide or high.
 */
public class CameraCapture {
    public final Activity activity;
    public final File directory;
    public final int requestCode;
    public final int quality;
    public final int maxSize;
    public File file;
    public String error;

    public CameraCapture(Activity activity, File directory, int requestCode, int quality, int maxSize) {
        this.activity = activity;
        this.directory = directory;
        this.requestCode = requestCode;
        this.quality = quality;
        this.maxSize = maxSize;
    }

    /** Opens the camera app; false (with getError) when it cannot be opened. */
    public boolean start() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No app can take pictures, so nothing is started.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            error = activity.getString(R.string.error_no_camera);
            return false;
        }
        try {
            // The file is kept in the field, so getBitmap and release work on the same file.
            file = File.createTempFile("camera", ".jpg", directory);
        } catch (IOException e) {
            error = e.getMessage();
            return false;
        }
        // The authority is the package name plus ".fileprovider" and must match a provider the app
        // declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Set on the application before control passes to the camera app.
        LearningToolsApplication.externalActivityActive = true;
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /** The picture taken, scaled to maxSize; null (with getError) when there is none. */
    public Bitmap getBitmap() {
        // The file starts empty, so zero length means the camera wrote nothing.
        if (file == null || file.length() == 0) {
            error = activity.getString(R.string.error_no_picture);
            return null;
        }
        Bitmap picture = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (picture == null) {
            error = activity.getString(R.string.error_no_picture);
            return null;
        }
        // Scales only down: 4000x3000 with maxSize 1000 gives 0.25, so 1000x750; a picture within
        // maxSize is returned at its own size.
        float scale = Math.min(1f, (float) maxSize / Math.max(picture.getWidth(), picture.getHeight()));
        return scale < 1f
                ? Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth() * scale), Math.round(picture.getHeight() * scale), true)
                : picture;
    }

    public String getError() {
        return error;
    }

    public void release() {
        // A failed delete is only logged; the file is cleared either way, so a later getBitmap
        // reports no picture.
        if (file != null && !file.delete()) Logger.warn("Unable to delete %s", file);
        file = null;
    }
}
