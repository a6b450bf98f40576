/*
 * Stand-in for the Google Maps Android API, which is not served here: the latitude / longitude
 * box of a set of points. The app only includes points in a Builder and never builds the box.
 */
package com.google.android.gms.maps.model;

/**
 * Only its {@link Builder} is used.
 */
public final class LatLngBounds {

    private LatLngBounds() {
    }

    /**
     * Takes points; keeps nothing, as no box is ever built.
     */
    public static final class Builder {

        public Builder include(LatLng point) {
            return this;
        }
    }
}
