/*
 * Holds one region or city entry parsed from a JSON object by parseJson, where ubigeoType decides
 * where parentId comes from. For a region the parent is its countryId; for a city it is its
 * regionId when one is present. The remaining fields are shared by both types, and the optional
 * ones keep their defaults when missing.
 */
package com.brisalin.user.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UbigeoItemBean {
    private String id;
    private String name;
    private String parentId;
    private String nameSlug;
    private String fullName;
    private String timeZoneId;
    private boolean isMainCity;
    private double latitude;
    private double longitude;

    /**
     * Values for parseJson's ubigeoType argument; any other value leaves parentId untouched.
     */
    public static final int UBIGEO_TYPE_REGION = 0;
    public static final int UBIGEO_TYPE_CITY = 1;


    public UbigeoItemBean() {
    }

    public void parseJson(JSONObject jsonObject, int ubigeoType) throws JSONException {
        // id is read as an int and stored as text, so {"id": 15} gives "15"; a value that cannot
        // be read as a number throws JSONException.
        setId("" + jsonObject.getInt("id"));
        setName(jsonObject.getString("name"));

        // A region must carry countryId or parsing throws, while a city's regionId is optional
        // and, if missing, leaves parentId unset.
        if (ubigeoType == UBIGEO_TYPE_REGION){
            setParentId(jsonObject.getString("countryId"));
        }

        if (ubigeoType == UBIGEO_TYPE_CITY && jsonObject.has("regionId")) {
            setParentId(jsonObject.getString("regionId"));
        }

        // These three keys are required; a missing one throws JSONException, and the fields set
        // before it keep their new values.
        setNameSlug(jsonObject.getString("nameSlug"));
        setFullName(jsonObject.getString("fullName"));
        setTimeZoneId(jsonObject.getString("timeZoneId"));

        // Optional fields that are missing or null keep their defaults (false, 0.0), so a stored
        // 0.0 coordinate looks the same as an absent one.
        if (jsonObject.has("isMainCity") && !jsonObject.isNull("isMainCity")){
            setIsMainCity(jsonObject.getBoolean("isMainCity"));
        }

        if (jsonObject.has("latitude") && !jsonObject.isNull("latitude")){
            setLatitude(jsonObject.getDouble("latitude"));
        }

        if (jsonObject.has("longitude") && !jsonObject.isNull("longitude")){
            setLongitude(jsonObject.getDouble("longitude"));
        }

    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The parentId
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * @param parentId The parentId
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * @return The nameSlug
     */
    public String getNameSlug() {
        return nameSlug;
    }

    /**
     * @param nameSlug The nameSlug
     */
    public void setNameSlug(String nameSlug) {
        this.nameSlug = nameSlug;
    }


    /**
     * @return The fullName
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * @param fullName The fullName
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * @return The timeZoneId
     */
    public String getTimeZoneId() { return timeZoneId; }

    /**
     * @param timeZoneId The timeZoneId
     */
    public void setTimeZoneId(String timeZoneId) { this.timeZoneId = timeZoneId; }

    /**
     * @return The isMainCity
     */
    public boolean isMainCity() { return isMainCity; }

    /**
     * @param isMainCity The isMainCity
     */
    public void setIsMainCity(boolean isMainCity) { this.isMainCity = isMainCity; }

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
}
