package com.evvotra.mistrichacha_customer.Comman;

import android.content.Context;

import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;

/**
 * The signed-in customer's session, read from the same preferences as PrefManager.
 */
public class SessionManagment {
    private PrefManager prefManager;

    public SessionManagment(Context context) {
        prefManager = new PrefManager(context);
    }

    /**
     * The saved user id, or null when nobody has signed in.
     */
    public String getUSER_ID() {
        return prefManager.getUserId();
    }
}
