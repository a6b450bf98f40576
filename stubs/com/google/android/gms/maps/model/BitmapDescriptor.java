/*
 * Stand-in for the Google Maps Android API, which is not served here: a marker image, either a
 * drawable resource or a bitmap. Nothing is drawn, so it keeps neither.
 */
package com.google.android.gms.maps.model;

/**
 * Made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
