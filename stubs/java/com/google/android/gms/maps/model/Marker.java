/*
 * Plain stand-in for com.google.android.gms.maps.model.Marker from the Google Maps Android SDK.
 * The real SDK needs Google Play services and its maker's map servers, which are not available
 * here; this keeps what the screens give the map without drawing it.
 */
package com.google.android.gms.maps.model;

/**
 * A marker placed on the map.
 */
public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
