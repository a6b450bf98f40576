/*
 * Stand-in for the CleverTap SDK (3.x API), which is not served here: logs the pushed events
 * instead of uploading them.
 */
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.Map;

/**
 * Logs events for one {@link CleverTapAPI}.
 */
public class EventHandler {

    private final CleverTapAPI api;

    EventHandler(CleverTapAPI api) {
        this.api = api;
    }

    public void push(String eventName) {
        push(eventName, null);
    }

    /**
     * Logs an event with its properties; nothing is logged while the user is opted out.
     */
    public void push(String eventName, Map<String, Object> eventActions) {
        if (!api.isOptedOut()) {
            Log.i("CleverTap", "Event " + eventName + " " + eventActions);
        }
    }
}
