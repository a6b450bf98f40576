package com.brisalin.content.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Region read by the @Expose-only Gson parser; cities are set afterwards, only for large regions.
 */
public class Region {
    @Expose private String id;
    @Expose private String name;
    /**
     * A missing key leaves false.
     */
    @Expose private boolean isLargeRegion;
    /**
     * Stays null for regions that are not large.
     */
    private List<City> cities;

    public String getId() {
        return id;
    }

    public boolean isLargeRegion() {
        return isLargeRegion;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
