/*
 * Plain stand-in for com.google.android.gms.maps.model.CameraPosition from the Google Maps Android
 * SDK. The real SDK needs Google Play services and its maker's map servers, which are not
 * available here; this keeps what the screens give the map without drawing it.
 */
package com.google.android.gms.maps.model;

/**
 * The point the camera is centred on and its zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
