/*
 * Plain city record with a no-argument constructor and one getter and setter per private field,
 * meant to be created empty and then filled through the setters.
 */
package com.brisalin.content.bean;

public class City {
    private String id;
    private String name;
    private String regionId;
    private String nameSlug;
    private String fullName;
    private String timeZoneId;
    private boolean isMainCity;
    private boolean isLargeCity;

    public City() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegionId() {
        return this.regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getNameSlug() {
        return this.nameSlug;
    }

    public void setNameSlug(String nameSlug) {
        this.nameSlug = nameSlug;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getTimeZoneId() {
        return this.timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public boolean isMainCity() {
        return this.isMainCity;
    }

    /**
     * The boolean getters are isMainCity() and isLargeCity(), while the setters keep the "Is"
     * prefix, so the names don't form a matching pair under JavaBeans naming; tools that map
     * properties by those names may not link them.
     */
    public void setIsMainCity(boolean isMainCity) {
        this.isMainCity = isMainCity;
    }

    public boolean isLargeCity() {
        return this.isLargeCity;
    }

    public void setIsLargeCity(boolean isLargeCity) {
        this.isLargeCity = isLargeCity;
    }
}
