/*
 * Stand-in for the CleverTap SDK (3.x API), which is not served here: keeps the pushed events in
 * memory instead of uploading them.
 */
package com.clevertap.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records events for one {@link CleverTapAPI}; the oldest are dropped past a fixed count.
 */
public class EventHandler {

    private static final int MAX_EVENTS = 500;

    private final CleverTapAPI api;
    private final List<Map<String, Object>> events = new ArrayList<>();

    EventHandler(CleverTapAPI api) {
        this.api = api;
    }

    /**
     * Records an event with no properties.
     */
    public void push(String eventName) {
        push(eventName, null);
    }

    /**
     * Records an event with a copy of its properties; a blank name is ignored, and nothing is
     * recorded while the user is opted out.
     */
    public synchronized void push(String eventName, Map<String, Object> eventActions) {
        if (api.isOptedOut() || eventName == null || eventName.trim().isEmpty()) {
            return;
        }
        Map<String, Object> record = new HashMap<>();
        record.put("evtName", eventName);
        record.put("evtData", eventActions != null ? new HashMap<>(eventActions) : new HashMap<String, Object>());
        record.put("ts", System.currentTimeMillis() / 1000);
        if (api.isDeviceNetworkInfoReporting()) {
            record.put("net", activeNetworkType(api.getContext()));
        }
        events.add(record);
        if (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
    }

    private static String activeNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            if (info == null) {
                return "none";
            }
            return info.getTypeName() != null ? info.getTypeName() : "unknown";
        } catch (SecurityException e) {
            return "unknown";
        }
    }
}
