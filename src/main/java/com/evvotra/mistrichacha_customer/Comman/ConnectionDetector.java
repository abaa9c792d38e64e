/*
 * Reports connectivity by asking the system ConnectivityManager for the active network and whether
 * it is connected. The context given at construction is kept and used on every call.
 */
package com.evvotra.mistrichacha_customer.Comman;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device currently has a connected network.
 */
public class ConnectionDetector {
    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service there is nothing to check, so the answer is no
        // connection.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, as in airplane mode, or a network that is still connecting, both
        // count as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
