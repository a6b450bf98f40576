/*
 * Holds customer details parsed from a JSON object: email, a combined full name, guest flag, user
 * id and loyalty card data. The guest flag is stored as a string rather than a boolean.
 */
package com.brisalin.pay.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveCustomerInfo {

    private String email;

    private String fullName;

    private String isGuest;

    private String userId;

    private String loyaltyCardName;

    private String loyaltyNumber;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoyaltyCardName() {
        return loyaltyCardName;
    }

    public void setLoyaltyCardName(String loyaltyCardName) {
        this.loyaltyCardName = loyaltyCardName;
    }

    public String getLoyaltyNumber() {
        return loyaltyNumber;
    }

    public void setLoyaltyNumber(String loyaltyNumber) {
        this.loyaltyNumber = loyaltyNumber;
    }

    /**
     * All seven keys read here are required, and a missing one throws JSONException after the
     * earlier setters have run.
     */
    public void setDataWithJson(JSONObject json) throws JSONException {
        this.setEmail(json.getString("customerEmail"));
        // Joins first and last name with a single space, so "First" and "Last" give "First Last".
        this.setFullName(json.getString("firstName") + " " + json.getString("lastName"));
        this.setIsGuest(json.getString("isGuest"));
        this.setUserId(json.getString("userId"));
        this.setLoyaltyCardName(json.getString("loyaltyCardName"));
        this.setLoyaltyNumber(json.getString("loyaltyNumber"));
    }
}
