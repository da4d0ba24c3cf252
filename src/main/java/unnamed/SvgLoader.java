/*
 * Renders an SVG asset into a square bitmap sized from dp to pixels, then wraps it in a drawable
 * whose colour filter paints every drawn pixel in one colour. A file that cannot be read or parsed
 * is logged, and the drawable still comes back, fully transparent.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

/**
 * Draws an SVG from the app's assets into a square image of the given size (dp), in one colour.
 */
public final class SvgLoader {
    private SvgLoader() {
    }

    public static Drawable loadSvg(Context context, int color, String assetName, int sizeDp) {
        // Converts dp to pixels with the screen density: 24 dp at density 2.0 gives 48 px. The
        // floor of 1 keeps createBitmap from getting a zero width when sizeDp is 0.
        int size = Math.max(1, Math.round(sizeDp * context.getResources().getDisplayMetrics().density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try {
            SVG svg = SVG.getFromAsset(context.getAssets(), assetName);
            // Setting width and height both to size makes the document fill the whole square
            // bitmap.
            svg.setDocumentWidth(size);
            svg.setDocumentHeight(size);
            svg.renderToCanvas(new Canvas(bitmap));
        } catch (SVGParseException | IOException e) {
            // On failure the bitmap keeps its transparent pixels, so callers get an empty icon of
            // the right size instead of an exception.
            Logger.error("Unable to draw %s: %s", assetName, e.getMessage());
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // SRC_IN keeps only the alpha of what the SVG drew and replaces its colours with the given
        // colour, so the asset's own colours never show.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }
}
