/*
 * Plain stand-in for com.google.android.gms.maps.GoogleMap from the Google Maps Android SDK. The
 * real SDK needs Google Play services and its maker's map servers, which are not available here;
 * this keeps what the screens give the map without drawing it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the markers added to it and the camera position it was moved to.
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(null, 0f);

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
    }

    /**
     * Moves at once; there is nothing to animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Not in the real SDK: the markers added so far, so a check can see what a screen placed.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
