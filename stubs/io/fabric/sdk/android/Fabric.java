/*
 * Stand-in for the Fabric SDK, which is not served here: it only remembers that the kits were
 * started for this process, with no network access.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Entry point that starts kits once per process.
 */
public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * Starts the kits the first time it is called (the stand-in kits need no setup); later calls
     * return the first instance.
     */
    public static synchronized Fabric with(Context context, Crashlytics... kits) {
        // The context and kits go unused here, whereas Fabric starts each kit it is given.
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }

    /**
     * Whether {@link #with} has run in this process.
     */
    public static synchronized boolean isInitialized() {
        return singleton != null;
    }
}
