package com.brisalin.user.bean;

/**
 * One loyalty card from a "cards" array, filled by Gson, so the field names are the JSON keys.
 */
public class StatusCard {
    /**
     * Either one stays null when the card object lacks that key.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
