/*
 * Describes how a currency is displayed. The code is fixed at construction, and setDataWithJson
 * fills in the name, symbol, separators and number of decimal places.
 */
package com.brisalin.pay.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyBean {


    private String currency;
    private String name;
    private String symbol;
    private String decimalSeparator;
    private String thousandSeparator;
    /**
     * Stays 0 until setDataWithJson runs.
     */
    private int decimalPlaces;


    public CurrencyBean(String _currency) {
        currency = _currency;
    }

    public String getCurrency() {
        return currency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public String getThousandSeparator() {
        return thousandSeparator;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    /**
     * Every key is required and missing ones throw JSONException. Fields are assigned in order, so
     * a failure leaves the earlier ones overwritten. For example, a missing "decimalSeparator"
     * updates name, symbol and decimalPlaces but leaves both separators unchanged.
     */
    public void setDataWithJson(JSONObject jsonObject) throws JSONException {
        name = jsonObject.getString("name");
        symbol = jsonObject.getString("symbol");
        decimalPlaces = jsonObject.getInt("decimalPlaces");
        decimalSeparator = jsonObject.getString("decimalSeparator");
        thousandSeparator = jsonObject.getString("thousandSeparator");
    }
}
