/*
 * Keeps decoded bitmaps in memory by URL for Volley's ImageLoader, weighing each entry in KiB
 * against a budget of one eighth of the maximum heap, also in KiB.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public final class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        // The weight is in whole KiB and rounds down: 400 row bytes times 100 rows is 40000 bytes,
        // which gives 39.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    public BitmapLruCache() {
        // A 64 MiB heap limit is 65536 KiB, so the cache budget is 8192 KiB.
        this((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
     }

    private BitmapLruCache(final int maxSize) {
      super(maxSize);
    }

    @Override
    public final Bitmap getBitmap(final String url) { return get(url); }

    @Override
    public final void putBitmap(final String url, final Bitmap bitmap) { put(url, bitmap); }
}
