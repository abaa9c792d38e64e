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

    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context.getApplicationContext());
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
