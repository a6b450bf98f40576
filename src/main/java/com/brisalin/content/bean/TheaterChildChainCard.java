/*
 * Holds a theater's id, name, coordinates and icon as plain mutable fields, each with a getter and
 * setter; no setter checks or converts, so the strings and icon stay null until set.
 */
package com.brisalin.content.bean;

/**
 * Theater belonging to a chain, with what the map and the theaters list need.
 */
public class TheaterChildChainCard {
    private String id;
    private String name;
    /**
     * Latitude and longitude default to 0.0, so an unset card reports position 0,0 rather than
     * signalling that it is missing.
     */
    private double latitude;
    private double longitude;
    private IconImage iconImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public IconImage getIconImage() {
        return iconImage;
    }

    public void setIconImage(IconImage iconImage) {
        this.iconImage = iconImage;
    }
}
