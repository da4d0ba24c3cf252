/*
 * Fades colours by scaling their alpha, and decodes content pictures in two passes: first only the
 * size, then the pixels at a power-of-two sample chosen from that size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers: faded colours, and pictures decoded at a bounded size.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** The colour with its opacity reduced by amount (0: unchanged, 1: transparent). */
    public static int fadeColor(int color, float amount) {
        // Example: alpha 255 with amount 0.25 gives round(191.25) = 191, while red, green and blue
        // stay as they were.
        int alpha = Math.round(Color.alpha(color) * (1f - amount));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The picture at uri, sampled down to about maxWidth x maxHeight. */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxWidth, int maxHeight) throws FileNotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, uri, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample while both halved sides still reach the limits, so the picture is
        // never sampled down below them. A 4000x3000 picture with limits 1000x1000 stops at 2,
        // giving about 2000x1500.
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        // Each call opens a new stream, because the bounds pass consumes the first one; a failed
        // close is only logged.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Logger.warn("Unable to close %s", uri);
            }
        }
    }
}
