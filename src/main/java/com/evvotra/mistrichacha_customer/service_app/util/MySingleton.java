package com.evvotra.mistrichacha_customer.service_app.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue. It keeps only the application context, so an
 * activity passed in is not leaked.
 */
public class MySingleton {
    private static MySingleton mInstance;
    private final Context mContext;
    private RequestQueue mRequestQueue;

    private MySingleton(Context context) {
        mContext = context;
    }

    /**
     * A new application (as in each test run) gets a new queue; the old one is stopped.
     */
    public static synchronized MySingleton getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            if (mInstance != null && mInstance.mRequestQueue != null) {
                mInstance.mRequestQueue.stop();
            }
            mInstance = new MySingleton(appContext);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }
}
