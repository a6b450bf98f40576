/*
 * Stand-in for the Google Maps Android API, which is not served here: where the map camera looks.
 */
package com.google.android.gms.maps.model;

/**
 * Target point of the camera.
 */
public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
