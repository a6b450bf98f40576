package com.brisalin.user.bean;

/**
 * A location as country, region and city ids with their names, plus the coordinates it was
 * looked up from. Filled by hand from the closest-location responses or from preferences.
 */
public class UbigeoBean {
    private String countryId;
    private String countryName;
    private String regionId;
    private String regionName;
    private String cityId;
    private String cityName;
    /**
     * This is false by default. A bean that never gets setLargeRegion is treated as not split into
     * cities, so no city id is expected.
     */
    private boolean largeRegion;

    /**
     * Coordinates of the lookup; 0.0 when the bean was not built from a location.
     */
    public double latitude;
    /**
     * Like latitude, this stays 0.0 unless it is set from a location. A pair of zeros therefore
     * means no coordinates.
     */
    public double longitude;

    /**
     * Every field starts as null, false or 0.0 and is filled one by one through the setters.
     */
    public UbigeoBean() {
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * A large region is split into cities, so only then is a city id expected.
     */
    public boolean isLargeRegion() {
        return largeRegion;
    }

    public void setLargeRegion(boolean largeRegion) {
        this.largeRegion = largeRegion;
    }
}
