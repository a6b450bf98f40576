/*
 * Stand-in for the Google Maps Android API, which is not served here: the smallest latitude /
 * longitude box holding a set of points.
 */
package com.google.android.gms.maps.model;

/**
 * A box given by its south-west and north-east corners, built with {@link Builder}.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Grows the box to hold every point included. Longitudes are compared as plain numbers, so a
     * box is never wrapped across the 180th meridian.
     */
    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /**
         * Throws IllegalStateException if no point was included.
         */
        public LatLngBounds build() {
            if (south > north) {
                throw new IllegalStateException("No included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
