/*
 * Stand-in for the Google Maps Android API, which is not served here: where the map camera looks.
 */
package com.google.android.gms.maps.model;

/**
 * Target point and zoom level of the camera.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
