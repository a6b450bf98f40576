/*
 * Stand-in for the Google Analytics SDK, which is not served here: trackers log the hits they are
 * given; nothing is sent over the network.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Process-wide entry point that creates trackers and holds the shared logger.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Creates a tracker; the app's configuration resource holds no tracking id, so it is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(logger);
    }
}
