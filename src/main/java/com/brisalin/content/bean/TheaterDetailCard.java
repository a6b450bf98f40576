/*
 * Carries a theater's name, map position, address, phone and prices as plain mutable fields, each
 * with a getter and setter; no setter checks or converts, so the strings stay null until set.
 */
package com.brisalin.content.bean;

/**
 * Theater detail filled by hand from the movie theater response; prices is the plain text and
 * pricesHtml the HTML version.
 */
public class TheaterDetailCard {
    private String name;
    /**
     * Coordinates default to 0.0, so a card whose position was never set reads as 0,0 rather than
     * as missing.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String phone;
    /**
     * prices and pricesHtml are set independently; nothing here keeps the two in step, so a caller
     * that changes one must set the other too.
     */
    private String prices;
    private String pricesHtml;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrices() {
        return prices;
    }

    public void setPrices(String prices) {
        this.prices = prices;
    }

    public String getPricesHtml() {
        return pricesHtml;
    }

    public void setPricesHtml(String pricesHtml) {
        this.pricesHtml = pricesHtml;
    }
}
