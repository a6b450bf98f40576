/*
 * Stand-in for the Google Maps Android API, which is not served here: makes marker images. Safe
 * to call off the main thread; nothing is decoded until the image would be drawn.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Factory of {@link BitmapDescriptor}s.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        return new BitmapDescriptor();
    }
}
