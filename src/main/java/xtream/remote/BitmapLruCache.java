/*
 * Volley image cache backed by an androidx LruCache whose capacity and entry sizes are measured in
 * kilobytes. By default it gets one eighth of the maximum heap; for example, a 256 MB heap is
 * 262144 KB, so the cache holds 32768 KB. While disabled, lookups miss and puts are dropped, but
 * existing entries are kept.
 */
package xtream.remote;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private boolean cacheEnabled = true;

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    public static int defaultCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use max memory / 8 for cache
        return maxMemory / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // For example, a 100x100 ARGB_8888 bitmap gives 400 * 100 = 40000 bytes, which is 39 KB;
        // bitmaps under 1 KB count as 0.
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cacheEnabled ? get(url) : null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (cacheEnabled) {
            put(url, bitmap);
        }
    }

}
