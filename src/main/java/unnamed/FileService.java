/*
 * Converts between bitmaps and the base64 PNG text found in CardImage.data.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import javax.inject.Inject;

/**
 * Turns images into the base64 PNG text the server stores, and back.
 */
public class FileService {

    @Inject
    public FileService() {
    }

    public String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP leaves no line breaks in the text, so it fits in a single JSON string.
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    public Bitmap fromBase64(String data) {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes do not decode as an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
