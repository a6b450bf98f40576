/*
 * Stand-in for the Google Maps Android API, which is not served here: the map's control and
 * gesture switches. Nothing is drawn, so the switches are ignored.
 */
package com.google.android.gms.maps;

/**
 * Setters that do nothing.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
