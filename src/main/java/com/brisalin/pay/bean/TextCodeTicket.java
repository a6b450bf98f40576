package com.brisalin.pay.bean;

/**
 * One key/value text code of a purchase ("cinemaData"), shown instead of the QR code. Also filled
 * by Gson inside Ticket, so the field names are the JSON keys.
 */
public class TextCodeTicket {

    /**
     * Either field stays null when its key is absent. Renaming a field changes the key Gson reads.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
