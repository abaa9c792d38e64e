/*
 * Plain stand-in for com.google.android.gms.maps.model.LatLng from the Google Maps Android SDK.
 * The real SDK needs Google Play services and its maker's map servers, which are not available
 * here; this keeps what the screens give the map without drawing it.
 */
package com.google.android.gms.maps.model;

/**
 * A point in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
