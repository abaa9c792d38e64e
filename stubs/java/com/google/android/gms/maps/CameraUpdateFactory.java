/*
 * Plain stand-in for com.google.android.gms.maps.CameraUpdateFactory from the Google Maps Android
 * SDK. The real SDK needs Google Play services and its maker's map servers, which are not
 * available here; this keeps what the screens give the map without drawing it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes CameraUpdates.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
