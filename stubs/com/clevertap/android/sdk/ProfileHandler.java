/*
 * Stand-in for the CleverTap SDK (3.x API), which is not served here: logs the user profile
 * changes instead of uploading them.
 */
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

/**
 * Logs the user property changes of one {@link CleverTapAPI}; nothing is logged while the user
 * is opted out.
 */
public class ProfileHandler {

    private final CleverTapAPI api;

    ProfileHandler(CleverTapAPI api) {
        this.api = api;
    }

    public void push(Map<String, Object> profile) {
        log("Profile " + profile);
    }

    public void setMultiValuesForKey(String key, ArrayList<String> multiValues) {
        log("Profile " + key + " = " + multiValues);
    }

    public void removeMultiValueForKey(String key, String value) {
        log("Profile " + key + " - " + value);
    }

    private void log(String message) {
        if (!api.isOptedOut()) {
            Log.i("CleverTap", message);
        }
    }
}
