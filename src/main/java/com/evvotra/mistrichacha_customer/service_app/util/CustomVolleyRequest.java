/*
 * Provides one process-wide Volley ImageLoader, created lazily on the first getInstance call and
 * kept in a static field; later calls return the same loader whatever Context they pass.
 * Downloaded bitmaps go into an in-memory cache that the loader checks before fetching.
 */
package com.evvotra.mistrichacha_customer.service_app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Holds a Volley ImageLoader that runs on MySingleton's queue and keeps recent bitmaps in memory.
 */
public class CustomVolleyRequest {
    private static CustomVolleyRequest customVolleyRequest;
    private final ImageLoader imageLoader;

    private CustomVolleyRequest(Context context) {
        imageLoader = new ImageLoader(MySingleton.getInstance(context).getRequestQueue(),
                new ImageLoader.ImageCache() {
                    // With LruCache's default size of one per entry, 20 means 20 bitmaps
                    // regardless of their byte size; putting a 21st evicts the least recently
                    // used.
                    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (customVolleyRequest == null) {
            customVolleyRequest = new CustomVolleyRequest(context);
        }
        return customVolleyRequest;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
