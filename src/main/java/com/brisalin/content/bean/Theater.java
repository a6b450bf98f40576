package com.brisalin.content.bean;

/**
 * Theater mapped by a plain Gson parser from the "theaters" entries; field names are the JSON
 * keys.
 */
public class Theater {
    private String id;
    private String name;
    /**
     * Missing coordinates are left at 0.0, which is still a valid point on the map.
     */
    private double latitude;
    private double longitude;
    private String movieTheaterChainId;
    /**
     * false when the key is missing.
     */
    private boolean sellingEnabled;
    /**
     * null when the theater has no icon.
     */
    private IconImage iconImage;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMovieTheaterChainId() {
        return movieTheaterChainId;
    }

    public boolean isSellingEnabled() {
        return sellingEnabled;
    }

    public IconImage getIconImage() {
        return iconImage;
    }
}
