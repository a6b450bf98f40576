/*
 * Stand-in for the Google Maps Android API, which is not served here: called once the map of a
 * SupportMapFragment can be used.
 */
package com.google.android.gms.maps;

/**
 * Receives the map on the main thread.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
