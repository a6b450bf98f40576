/*
 * Stand-in for the Google Analytics SDK, which is not served here: a tracker that logs the hits
 * it is given, with its own fields merged in; nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields set on the tracker apply to every later hit until changed.
 */
public class Tracker {

    private final Logger logger;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(Logger logger) {
        this.logger = logger;
    }

    /**
     * Sets a field for later hits; a null value clears it.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /**
     * Logs one hit: the tracker's fields, then the hit's own values on top.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        logger.info("Hit: " + hit);
    }
}
