/*
 * Parses a reservation response: ids, status, expiration in seconds, event fields, cine and
 * customer info, terms URLs, optional privacy URLs and country id, and the raw currencies object.
 * Payment methods are built in the order given by paymentMethodsOrder. Each method gets its own
 * CurrencyBean, read from the currencies entry named by that method's currency. Messages are
 * parsed last, after the payment methods.
 */
package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveBean {

    private String id;

    private String dbId;

    private String secretToken;

    private String status;

    /**
     * Read as an int count of seconds straight from expirationSeconds, with no conversion here.
     */
    private int expirationSeconds;

    private String timeZone;

    private String eventDate;

    private boolean eventIsNumbered;

    private String termsAndConditionsUrlHtml;
    private String termsAndConditionsUrlText;

    private String privacyPoliciesUrlHtml;
    private String privacyPoliciesUrlText;

    private String countryCode;

    private ReserveCineInfo reserveCineInfo;

    private ReserveCustomerInfo reserveCustomerInfo;

    /**
     * Kept as the raw JSON object keyed by currency id; setDataWithJson uses it as the lookup
     * table for each payment method's currency.
     */
    private JSONObject currencies;

    /**
     * Both lists stay null when setDataWithJson returns early on missing payment method data.
     */
    private List<PaymentMethod> paymentMethods;

    private List<MessageResponseBean> listMessages;

    /**
     * Required keys throw JSONException when absent, and fields assigned before a throw remain
     * set. The order matters: currencies must be stored before the payment method loop, which
     * reads it back through getCurrencies.
     */
    public void setDataWithJson(JSONObject json) throws JSONException {

        this.setId(json.getString("id"));
        this.setDbId(json.getString("dbId"));
        this.setSecretToken(json.getString("secretToken"));

        this.setStatus(json.getString("status"));
        this.setExpirationSeconds(json.getInt("expirationSeconds"));
        this.setTimeZone(json.getString("timeZone"));
        this.setEventDate(json.getString("eventDate"));
        this.setEventIsNumbered(json.getBoolean("eventIsNumbered"));

        this.setReserveCineInfo(new ReserveCineInfo());
        this.getReserveCineInfo().setDataWithJson(json.getJSONObject("cineInfo"));

        this.setReserveCustomerInfo(new ReserveCustomerInfo());
        this.getReserveCustomerInfo().setDataWithJson(json.getJSONObject("customerInfo"));

        // termsAndConditionsUrl is required, with both html and text strings.
        JSONObject termsAndConditions = json.getJSONObject("termsAndConditionsUrl");
        this.setTermsAndConditionsUrlHtml(termsAndConditions.getString("html"));
        this.setTermsAndConditionsUrlText(termsAndConditions.getString("text"));

        // privacyPoliciesUrl and country are optional, and their fields keep their prior values
        // when either is missing or null. Only the country's id is kept.
        if(json.has("privacyPoliciesUrl") && !json.isNull("privacyPoliciesUrl")) {
            JSONObject privacyPolicies = json.getJSONObject("privacyPoliciesUrl");
            this.setPrivacyPoliciesUrlHtml(privacyPolicies.getString("html"));
            this.setPrivacyPoliciesUrlText(privacyPolicies.getString("text"));
        }

        if(json.has("country") && !json.isNull("country")) {
            JSONObject country = json.getJSONObject("country");
            this.setCountryCode(country.getString("id"));
        }

        this.setCurrencies(json.getJSONObject("currencies"));

        // Returning here also skips the messages section below, so listMessages keeps its prior
        // value whenever paymentMethods or paymentMethodsOrder is missing or null.
        if(json.isNull("paymentMethods"))
            return;

        if(json.isNull("paymentMethodsOrder"))
            return;

        JSONObject paymentMethodsJson = json.getJSONObject("paymentMethods");
        JSONArray paymentMethodsOrderJson = json.getJSONArray("paymentMethodsOrder");

        // Orders the methods by paymentMethodsOrder, as in the price type parsing. A listed key
        // missing from paymentMethods throws, and unlisted methods are skipped. Writing "key"
        // mutates the input objects.
        JSONArray itemsMethod = new JSONArray();
        for(int pos = 0; pos < paymentMethodsOrderJson.length(); pos++){
            String key = paymentMethodsOrderJson.getString(pos);
            JSONObject item = paymentMethodsJson.getJSONObject(key);
            item.put("key", key);
            itemsMethod.put(item);
        }

        this.setPaymentMethods(new ArrayList<PaymentMethod>());
        for(int index = 0; index < itemsMethod.length(); index++) {
            JSONObject paymentMJson = itemsMethod.getJSONObject(index);
            PaymentMethod paymentM = new PaymentMethod(paymentMJson.getString("key"));
            paymentM.setDataWithJson(paymentMJson);

            // A fresh CurrencyBean is built for each method, even when two methods share a
            // currency. The lookup is an exact key match on currencies, and getJSONObject throws
            // if the method's currency id is not a key there.
            CurrencyBean currencyBean = new CurrencyBean(paymentM.getCurrency());
            currencyBean.setDataWithJson(this.getCurrencies().getJSONObject(paymentM.getCurrency()));
            paymentM.setCurrencyBean(currencyBean);

            this.getPaymentMethods().add(paymentM);
        }


        // Only reached when payment methods were present; messages is a required array at this
        // point.
        this.setListMessages(new ArrayList<MessageResponseBean>());
        JSONArray messagesJson = json.getJSONArray("messages");
        for(int pos = 0; pos < messagesJson.length(); pos++){
            MessageResponseBean message = new MessageResponseBean();
            message.setDataWithJson(messagesJson.getJSONObject(pos));
            this.getListMessages().add(message);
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

    public int getExpirationSeconds() {
        return expirationSeconds;
    }

    public void setExpirationSeconds(int expirationSeconds) {
        this.expirationSeconds = expirationSeconds;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public boolean isEventIsNumbered() {
        return eventIsNumbered;
    }

    public void setEventIsNumbered(boolean eventIsNumbered) {
        this.eventIsNumbered = eventIsNumbered;
    }

    public String getTermsAndConditionsUrlHtml() {
        return termsAndConditionsUrlHtml;
    }

    public void setTermsAndConditionsUrlHtml(String termsAndConditionsUrlHtml) {
        this.termsAndConditionsUrlHtml = termsAndConditionsUrlHtml;
    }

    public String getTermsAndConditionsUrlText() {
        return termsAndConditionsUrlText;
    }

    public void setTermsAndConditionsUrlText(String termsAndConditionsUrlText) {
        this.termsAndConditionsUrlText = termsAndConditionsUrlText;
    }

    public ReserveCineInfo getReserveCineInfo() {
        return reserveCineInfo;
    }

    public void setReserveCineInfo(ReserveCineInfo reserveCineInfo) {
        this.reserveCineInfo = reserveCineInfo;
    }

    public ReserveCustomerInfo getReserveCustomerInfo() {
        return reserveCustomerInfo;
    }

    public void setReserveCustomerInfo(ReserveCustomerInfo reserveCustomerInfo) {
        this.reserveCustomerInfo = reserveCustomerInfo;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public List<MessageResponseBean> getListMessages() {
        return listMessages;
    }

    public void setListMessages(List<MessageResponseBean> listMessages) {
        this.listMessages = listMessages;
    }

    public JSONObject getCurrencies() {
        return currencies;
    }

    public void setCurrencies(JSONObject currencies) {
        this.currencies = currencies;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getPrivacyPoliciesUrlHtml() {
        return privacyPoliciesUrlHtml;
    }

    public void setPrivacyPoliciesUrlHtml(String privacyPoliciesUrlHtml) {
        this.privacyPoliciesUrlHtml = privacyPoliciesUrlHtml;
    }

    public String getPrivacyPoliciesUrlText() {
        return privacyPoliciesUrlText;
    }

    public void setPrivacyPoliciesUrlText(String privacyPoliciesUrlText) {
        this.privacyPoliciesUrlText = privacyPoliciesUrlText;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
