/*
 * One shared instance caches decoded images keyed by resource id and target size. getImage checks
 * the cache first. On a miss it reads only the image bounds, picks a power-of-two sample size,
 * decodes, and caches the result.
 */
package com.obvono.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Decodes image resources sampled down to the size they are shown at, and keeps them for reuse.
 */
public class ImageCache {
    private static ImageCache instance;

    /**
     * LruCache's default sizeOf counts each entry as 1, so this holds eight bitmaps whatever their
     * pixel size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(8);

    public static synchronized ImageCache getInstance() {
        if (instance == null) instance = new ImageCache();
        return instance;
    }

    public Bitmap getImage(Context context, int resId, int width, int height) {
        // The same resource at another size is a separate entry: resId 7 at 200x100 becomes
        // "7:200x100".
        String key = resId + ":" + width + "x" + height;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) return bitmap;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still covers the requested size. For a
        // 1600x1200 image requested at 300x200, it goes to 2 (800x600), then to 4 (400x300), and
        // stops because 1600/8 = 200 is below 300, so the image decodes at 400x300.
        while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        // A failed decode returns null and isn't cached, so the next call tries again.
        if (bitmap != null) cache.put(key, bitmap);
        return bitmap;
    }
}
