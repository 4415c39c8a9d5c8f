/*
 * Lazily created process-wide holder of one Volley RequestQueue and one ImageLoader backed by a
 * BitmapLruCache. Only getInstance is synchronized, and the Context from the first call is kept,
 * so later contexts are ignored. getImageLoader and getCacheState create the loader and cache on
 * first use.
 */
package xtream.remote;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    private static VolleySingleton instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private BitmapLruCache bitmapCache;
    private Context context;

    private VolleySingleton(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized VolleySingleton getInstance(Context context) {

        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }


    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (imageLoader == null) {
            bitmapCache = new BitmapLruCache();
            imageLoader = new ImageLoader(this.requestQueue, bitmapCache);
        }
        return this.imageLoader;
    }

    /**
     * The image loader's bitmap cache, which can be switched on and off.
     */
    public BitmapLruCache getCacheState() {
        // Forces the cache to be created, so the returned cache is never null.
        getImageLoader();
        return bitmapCache;
    }

    public <T> void addToRequestQueue(Request<T> req) {

        // Every request gets the same tag, so cancelling by "TAG" cancels all queued requests.
        req.setTag("TAG");
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

}
