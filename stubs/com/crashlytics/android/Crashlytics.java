/*
 * Stand-in for the Crashlytics SDK, which is not served here: it only writes the reported
 * exceptions to the Android log and sends nothing anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

/**
 * Crash reporting kit, started through {@link Fabric#with}. Handled exceptions passed to
 * {@link #logException(Throwable)} are written to the log.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /**
     * Records a handled (non-fatal) exception. A null throwable is ignored; before Fabric has
     * started the kit the exception is still logged, with a warning.
     */
    public static void logException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        if (Fabric.isInitialized()) {
            Log.e(TAG, "Non-fatal exception", throwable);
        } else {
            Log.w(TAG, "Kit not started yet, non-fatal exception", throwable);
        }
    }
}
