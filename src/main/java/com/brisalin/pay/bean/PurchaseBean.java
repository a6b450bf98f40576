/*
 * Parses a purchase response into flat fields and nested beans. setDataWithJson reads the ids,
 * status, QR data, time zone and event fields, then fills ReserveCineInfo and ReserveCustomerInfo
 * from their sub-objects. It then reads the optional capture info and builds the lists of payment
 * items, charges and messages, plus the optional cinemaData key/value pairs. getNumItems counts
 * payment items by type and needs setDataWithJson to have run first, since paymentItems is null
 * until then.
 */
package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseBean {

    private String id;

    private String dbId;

    private String secretToken;

    private String status;

    private String appId;
    private String qrCodeUrl;
    private String qrCode;
    private String timeZone;
    private String promotionCodeId;
    private String eventDate;
    private boolean eventIsNumbered;

    /**
     * Both stay at null and 0.0 when the JSON has no captureInfo.
     */
    private String captureInfoCurrency;
    private double captureInfoAmount;

    private ReserveCineInfo reserveCineInfo;
    private ReserveCustomerInfo reserveCustomerInfo;

    private List<PaymentItem> paymentItems;
    private List<PaymentItem> listCharges;
    private List<MessageResponseBean> listMessages;

    /**
     * Null unless the JSON carries a non-null cinemaData array, so readers of getCinemaData must
     * allow for null.
     */
    private List<TextCodeTicket> cinemaData;

    /**
     * Most keys are required, and get* throws JSONException when one is absent. A throw part way
     * through leaves the fields assigned so far in place. promotionCodeId is the only optional
     * scalar, and it keeps its prior value when missing or null.
     */
    public void setDataWithJson(JSONObject json) throws JSONException {
        this.setId(json.getString("id"));
        this.setDbId(json.getString("dbId"));
        this.setSecretToken(json.getString("secretToken"));

        this.setStatus(json.getString("status"));
        this.setAppId(json.getString("appId"));
        this.setQrCode(json.getString("qrCode"));
        this.setQrCodeUrl(json.getString("qrCodeUrl"));
        if(!json.isNull("promotionCodeId"))
            this.setPromotionCodeId(json.getString("promotionCodeId"));
        this.setTimeZone(json.getString("timeZone"));
        this.setEventDate(json.getString("eventDate"));
        this.setEventIsNumbered(json.getBoolean("eventIsNumbered"));

        // The nested beans are rebuilt on every call, so a repeated parse replaces them rather
        // than merging into them.
        this.reserveCineInfo = new ReserveCineInfo();
        this.reserveCineInfo.setDataWithJson(json.getJSONObject("cineInfo"));

        this.reserveCustomerInfo = new ReserveCustomerInfo();
        this.reserveCustomerInfo.setDataWithJson(json.getJSONObject("customerInfo"));

        JSONObject captureInfo;
        if(!json.isNull("captureInfo")) {
            captureInfo = json.getJSONObject("captureInfo");
            this.setCaptureInfoCurrency(captureInfo.getString("currency"));
            this.setCaptureInfoAmount(captureInfo.getDouble("amount"));
        }

        // items, charges and messages are required arrays, and each element is parsed into a fresh
        // bean. Items and charges share the PaymentItem type but go into separate lists. Every
        // list is newly allocated here, so a second parse discards the earlier contents.
        paymentItems = new ArrayList<>();
        JSONArray items = json.getJSONArray("items");
        for(int index = 0; index < items.length(); index++){
            PaymentItem item = new PaymentItem();
            item.setDataWithJson(items.getJSONObject(index));
            paymentItems.add(item);
        }

        listCharges = new ArrayList<>();
        JSONArray charges = json.getJSONArray("charges");
        for(int pos = 0; pos < charges.length(); pos++){
            PaymentItem charge = new PaymentItem();
            charge.setDataWithJson(charges.getJSONObject(pos));
            listCharges.add(charge);
        }

        listMessages = new ArrayList<>();
        JSONArray messages = json.getJSONArray("messages");
        for(int pos = 0; pos < messages.length(); pos++) {
            MessageResponseBean message = new MessageResponseBean();
            message.setDataWithJson(messages.getJSONObject(pos));
            listMessages.add(message);
        }

        // The has() check is not strictly needed beside isNull, which is already true for a
        // missing key. Each entry must carry string "key" and "value" fields.
        if(json.has("cinemaData") && !json.isNull("cinemaData")) {
            this.setCinemaData(new ArrayList<TextCodeTicket>());
            JSONArray cinemaData = json.getJSONArray("cinemaData");
            // The array length is read once before looping.
            for(int pos = 0, lenght = cinemaData.length(); pos < lenght; pos++) {
                TextCodeTicket ticket = new TextCodeTicket();
                ticket.setKey(cinemaData.getJSONObject(pos).getString("key"));
                ticket.setValue(cinemaData.getJSONObject(pos).getString("value"));
                this.getCinemaData().add(ticket);
            }
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSecretToken() {
        return secretToken;
    }

    public void setSecretToken(String secretToken) {
        this.secretToken = secretToken;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getPromotionCodeId() {
        return promotionCodeId;
    }

    public void setPromotionCodeId(String promotionCodeId) {
        this.promotionCodeId = promotionCodeId;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getCaptureInfoCurrency() {
        return captureInfoCurrency;
    }

    public void setCaptureInfoCurrency(String captureInfoCurrency) {
        this.captureInfoCurrency = captureInfoCurrency;
    }

    public boolean isEventIsNumbered() {
        return eventIsNumbered;
    }

    public void setEventIsNumbered(boolean eventIsNumbered) {
        this.eventIsNumbered = eventIsNumbered;
    }

    public double getCaptureInfoAmount() {
        return captureInfoAmount;
    }

    public void setCaptureInfoAmount(double captureInfoAmount) {
        this.captureInfoAmount = captureInfoAmount;
    }

    public ReserveCineInfo getReserveCineInfo() {
        return reserveCineInfo;
    }

    public ReserveCustomerInfo getReserveCustomerInfo() {
        return reserveCustomerInfo;
    }

    public List<PaymentItem> getPaymentItems() {
        return paymentItems;
    }

    public void setPaymentItems(List<PaymentItem> paymentItems) {
        this.paymentItems = paymentItems;
    }

    public List<PaymentItem> getListCharges() {
        return listCharges;
    }

    public void setListCharges(List<PaymentItem> listCharges) {
        this.listCharges = listCharges;
    }

    public List<MessageResponseBean> getListMessages() {
        return listMessages;
    }

    public void setListMessages(List<MessageResponseBean> listMessages) {
        this.listMessages = listMessages;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public List<TextCodeTicket> getCinemaData() {
        return cinemaData;
    }

    public void setCinemaData(List<TextCodeTicket> cinemaData) {
        this.cinemaData = cinemaData;
    }

    /**
     * Counts payment items whose type equals tyeItem, ignoring case. For types
     * ["Seat","combo","SEAT"] and the argument "seat", the result is 2. An empty list gives 0.
     */
    public int getNumItems(String tyeItem) {
        int items = 0;
        for(int pos = 0; pos < paymentItems.size(); pos++){
            if(paymentItems.get(pos).getType().equalsIgnoreCase(tyeItem))
                items++;
        }
        return items;
    }
}
