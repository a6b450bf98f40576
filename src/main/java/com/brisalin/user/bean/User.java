package com.brisalin.user.bean;

/**
 * Signed-in account filled by Gson from the create, login and query-client responses, so the
 * field names are the JSON keys. The same six values are what PreferencesManager stores.
 */
public class User {
    /**
     * Gson matches these fields to JSON keys by name, so renaming a field stops its key from being
     * read.
     */
    private String id;
    private String accessToken;
    private String firstName;
    private String lastName;
    private String email;
    private String gender;

    /**
     * Gson uses this no-arg constructor and then sets the fields directly, without calling the
     * setters.
     */
    public User() {
    }

    /**
     * Builds a user from stored session values; the token and gender stay null.
     */
    public User(String id, String email, String firstName, String lastName) {
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
