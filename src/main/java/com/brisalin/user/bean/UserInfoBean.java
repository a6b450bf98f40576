/*
 * Holds a signed-in user's id, email, names and access token, filled by one of three parsers for
 * login, account-creation and social sign-in responses. The social parser also records the social
 * id and whether the account was just created.
 */
package com.brisalin.user.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoBean {
    private String id;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * Filled from the "accessToken" key by every parser.
     */
    private String token;
    private String socialId;
    /**
     * Stays false unless a social sign-in response carries the key.
     */
    private boolean userWasCreated;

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
     * @return The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email The email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return The firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName The firstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return The lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @param lastName The lastName
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * All five keys are required; if one is missing, JSONException is thrown partway through, and
     * the setters already called keep their values.
     */
    public void parseJsonLogin(JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getString("id"));
        setEmail(jsonObject.getString("email"));
        setFirstName(jsonObject.getString("firstName"));
        setLastName(jsonObject.getString("lastName"));
        setToken(jsonObject.getString("accessToken"));
    }

    /**
     * Reads the same five keys, in the same order, as parseJsonLogin.
     */
    public void parseJsonCreate(JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getString("id"));
        setEmail(jsonObject.getString("email"));
        setFirstName(jsonObject.getString("firstName"));
        setLastName(jsonObject.getString("lastName"));
        setToken(jsonObject.getString("accessToken"));
    }

    /**
     * socialId is also required here; userWasCreated is optional and is read only when present,
     * and a value that is not a boolean throws JSONException.
     */
    public void parseJsonSocial(JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getString("id"));
        setEmail(jsonObject.getString("email"));
        setFirstName(jsonObject.getString("firstName"));
        setLastName(jsonObject.getString("lastName"));
        setToken(jsonObject.getString("accessToken"));
        setSocialId(jsonObject.getString("socialId"));
        if (jsonObject.has("userWasCreated"))
            setUserWasCreated(jsonObject.getBoolean("userWasCreated"));
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public boolean isUserWasCreated() {
        return userWasCreated;
    }

    public void setUserWasCreated(boolean userWasCreated) {
        this.userWasCreated = userWasCreated;
    }
}
