/*
 * Stand-in for the Google Analytics SDK, which is not served here: writes the SDK's messages to
 * the Android log at the chosen level.
 */
package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Messages below the chosen {@link LogLevel} are dropped.
 */
public class Logger {

    /**
     * The levels that setLogLevel takes.
     */
    public interface LogLevel {
        int VERBOSE = 0;
        int INFO = 1;
        int WARNING = 2;
        int ERROR = 3;
    }

    private static final String TAG = "GAv4";

    private volatile int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    void info(String message) {
        if (logLevel <= LogLevel.INFO) {
            Log.i(TAG, message);
        }
    }
}
