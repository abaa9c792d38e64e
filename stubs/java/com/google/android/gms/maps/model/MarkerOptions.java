/*
 * Plain stand-in for com.google.android.gms.maps.model.MarkerOptions from the Google Maps Android
 * SDK. The real SDK needs Google Play services and its maker's map servers, which are not
 * available here; this keeps what the screens give the map without drawing it.
 */
package com.google.android.gms.maps.model;

/**
 * Where a marker goes and its title.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
