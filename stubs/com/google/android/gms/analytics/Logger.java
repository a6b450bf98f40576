/*
 * Stand-in for the Google Analytics SDK, which is not served here: writes the SDK's messages to
 * the Android log at the chosen level.
 */
package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Log level 0 is verbose, 1 info, 2 warning and 3 error; messages below the level are dropped.
 */
public class Logger {

    private static final String TAG = "GAv4";
    private static final int INFO = 1;
    private static final int WARNING = 2;

    private volatile int logLevel = WARNING;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    void info(String message) {
        if (logLevel <= INFO) {
            Log.i(TAG, message);
        }
    }
}
