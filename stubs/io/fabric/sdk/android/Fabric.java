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

    /** The kits started for this process; the stand-in kits need no further setup. */
    private final Crashlytics[] kits;

    private Fabric(Crashlytics[] kits) {
        this.kits = kits;
    }

    /**
     * Starts the given kits the first time it is called; later calls return the first instance.
     */
    public static synchronized Fabric with(Context context, Crashlytics... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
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
