/*
 * Plain stand-in for com.google.android.gms.maps.OnMapReadyCallback from the Google Maps Android
 * SDK. The real SDK needs Google Play services and its maker's map servers, which are not
 * available here; this keeps what the screens give the map without drawing it.
 */
package com.google.android.gms.maps;

/**
 * Receives the map once it is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
