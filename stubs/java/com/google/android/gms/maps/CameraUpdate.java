/*
 * Plain stand-in for com.google.android.gms.maps.CameraUpdate from the Google Maps Android SDK.
 * The real SDK needs Google Play services and its maker's map servers, which are not available
 * here; this keeps what the screens give the map without drawing it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: the point to centre on and the zoom level.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
