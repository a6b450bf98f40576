/*
 * Stand-in for the Google Analytics SDK, which is not served here: a tracker that keeps the last
 * hits it was given, with its own fields merged in, and logs them; nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields set on the tracker apply to every later hit until changed.
 */
public class Tracker {

    private static final int MAX_KEPT_HITS = 100;

    private final String trackingId;
    private final Logger logger;
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId, Logger logger) {
        this.trackingId = trackingId;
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
     * Records one hit: the tracker's fields, then the hit's own values on top.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        if (trackingId != null) {
            hit.put("&tid", trackingId);
        }
        sentHits.add(hit);
        if (sentHits.size() > MAX_KEPT_HITS) {
            sentHits.remove(0);
        }
        logger.info("Hit: " + hit);
    }
}
