/*
 * Stand-in for the CleverTap SDK (3.x API), which is not served here: keeps the user profile in
 * memory instead of uploading it.
 */
package com.clevertap.android.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User properties of one {@link CleverTapAPI}. Single values are stored as given; multi-value
 * properties are stored as lists of strings.
 */
public class ProfileHandler {

    private final CleverTapAPI api;
    private final Map<String, Object> values = new HashMap<>();

    ProfileHandler(CleverTapAPI api) {
        this.api = api;
    }

    /**
     * Sets each given property; a null value removes the property.
     */
    public synchronized void push(Map<String, Object> profile) {
        if (api.isOptedOut() || profile == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : profile.entrySet()) {
            if (entry.getValue() == null) {
                values.remove(entry.getKey());
            } else {
                values.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Replaces the property with exactly the given values.
     */
    public synchronized void setMultiValuesForKey(String key, ArrayList<String> multiValues) {
        if (api.isOptedOut() || key == null || multiValues == null) {
            return;
        }
        values.put(key, new ArrayList<>(multiValues));
    }

    /**
     * Removes one value from the property; a single value equal to it removes the property, and
     * an emptied list removes it too.
     */
    public synchronized void removeMultiValueForKey(String key, String value) {
        if (api.isOptedOut() || key == null || value == null) {
            return;
        }
        Object current = values.get(key);
        if (current instanceof List) {
            List<?> list = (List<?>) current;
            list.remove(value);
            if (list.isEmpty()) {
                values.remove(key);
            }
        } else if (value.equals(current)) {
            values.remove(key);
        }
    }
}
