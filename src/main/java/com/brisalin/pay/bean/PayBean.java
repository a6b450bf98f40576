/*
 * Holds the state of one checkout as the user builds it: the showtime, the chosen seats, combos
 * and souvenirs (both as beans and as JSONObject payloads), the currency and total, the selected
 * payment method with any typed card data, and the server messages gathered along the way. Apart
 * from message accumulation it has no logic. Every field starts null, false or zero except
 * sendMessageError, which starts true. Callers fill the fields through setters in whatever order
 * their flow needs.
 */
package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayBean {
    /**
     * Stored exactly as given; no rounding or currency conversion happens here.
     */
    private double totalAmount;
    private String symbol;
    private PurchaseBean purchaseBean;
    private CurrencyBean currentCurrency;
    private MapMovieTimeBean mapMovieTimeBean;
    /**
     * The setter keeps the caller's list reference, so later changes the caller makes to that list
     * are visible through this bean.
     */
    private List<MapSeatMovieTimeBean> stackOfSeats;
    /**
     * These four JSONObject fields are held as given and are not checked against the bean fields
     * such as stackOfSeats or pricesBean.
     */
    private JSONObject jsonSeats;
    private JSONObject jsonCombos;
    private JSONObject jsonSouvenirs;
    private JSONObject jsonExtraFields;
    private ReserveBean reserveBean;
    private boolean termsIsChecked;
    /**
     * Kept independently of currentPaymentMethod; nothing in this class keeps the selected string
     * and the PaymentMethod object in step.
     */
    private String paymentMethodSelected;
    private PaymentMethod currentPaymentMethod;
    /**
     * The three card fields are plain strings with no validation or formatting here, so any check
     * of number, date or code must happen before they are set or when they are read.
     */
    private String numberCard;
    private String dateCard;
    private String cvcCard;
    private boolean rememberCard;
    private List<MessageResponseBean> listMessages;
    private InfoShowtimeBean infoShowtimeBean;
    private PriceMovieTimeBean pricesBean;
    /**
     * No bounds check is made, so negative or oversized counts are stored as given.
     */
    private int currentQuantityItems;
    /**
     * Starts true, so error messages are reported unless a caller turns this off.
     */
    private boolean sendMessageError = true;

    public PayBean() {
    }

    public boolean isSendMessageError() {
        return sendMessageError;
    }

    public void setSendMessageError(boolean sendMessageError) {
        this.sendMessageError = sendMessageError;
    }

    public int getCurrentQuantityItems() {
        return currentQuantityItems;
    }

    public void setCurrentQuantityItems(int currentQuantityItems) {
        this.currentQuantityItems = currentQuantityItems;
    }

    public PriceMovieTimeBean getPricesBean() {
        return pricesBean;
    }

    public void setPricesBean(PriceMovieTimeBean pricesBean) {
        this.pricesBean = pricesBean;
    }

    public List<MessageResponseBean> getListMessages() {
        return listMessages;
    }

    /**
     * After the call the field holds exactly the argument, so passing null clears it and the next
     * addMessages starts a fresh empty list.
     */
    public void setListMessages(List<MessageResponseBean> listMessages) {
        if(this.listMessages == null)
        {
            this.listMessages = new ArrayList<MessageResponseBean>();
        }
        this.listMessages = listMessages;
    }

    /**
     * Appends the given messages after any already held, keeping duplicates. If no list exists
     * yet, an empty ArrayList is created first. Because setListMessages keeps the caller's list
     * reference, appending here also grows that caller's list.
     */
    public void addMessages(List<MessageResponseBean> listMessages)
    {
        if(this.listMessages == null)
        {
            this.listMessages = new ArrayList<MessageResponseBean>();
        }
        if(this.listMessages.size() >= 0)
        {
            this.listMessages.addAll(listMessages);
        }
    }

    public InfoShowtimeBean getInfoShowtimeBean() {
        return infoShowtimeBean;
    }

    public void setInfoShowtimeBean(InfoShowtimeBean infoShowtimeBean) {
        this.infoShowtimeBean = infoShowtimeBean;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public CurrencyBean getCurrentCurrency() {
        return currentCurrency;
    }

    public void setCurrentCurrency(CurrencyBean currentCurrency) {
        this.currentCurrency = currentCurrency;
    }

    public MapMovieTimeBean getMapMovieTimeBean() {
        return mapMovieTimeBean;
    }

    public void setMapMovieTimeBean(MapMovieTimeBean mapMovieTimeBean) {
        this.mapMovieTimeBean = mapMovieTimeBean;
    }

    public List<MapSeatMovieTimeBean> getStackOfSeats() {
        return stackOfSeats;
    }

    public void setStackOfSeats(List<MapSeatMovieTimeBean> stackOfSeats) {
        this.stackOfSeats = stackOfSeats;
    }

    public JSONObject getJsonSeats() {
        return jsonSeats;
    }

    public void setJsonSeats(JSONObject jsonSeats) {
        this.jsonSeats = jsonSeats;
    }

    public JSONObject getJsonCombos() {
        return jsonCombos;
    }

    public void setJsonCombos(JSONObject jsonCombos) {
        this.jsonCombos = jsonCombos;
    }

    public JSONObject getJsonSouvenirs() {
        return jsonSouvenirs;
    }

    public void setJsonSouvenirs(JSONObject jsonSouvenirs) {
        this.jsonSouvenirs = jsonSouvenirs;
    }

    public JSONObject getJsonExtraFields() {
        return jsonExtraFields;
    }

    public void setJsonExtraFields(JSONObject jsonExtraFields) {
        this.jsonExtraFields = jsonExtraFields;
    }

    public ReserveBean getReserveBean() {
        return reserveBean;
    }

    public void setReserveBean(ReserveBean reserveBean) {
        this.reserveBean = reserveBean;
    }

    public boolean isTermsIsChecked() {
        return termsIsChecked;
    }

    public void setTermsIsChecked(boolean termsIsChecked) {
        this.termsIsChecked = termsIsChecked;
    }

    public String getPaymentMethodSelected() {
        return paymentMethodSelected;
    }

    public void setPaymentMethodSelected(String paymentMethodSelected) {
        this.paymentMethodSelected = paymentMethodSelected;
    }

    public PaymentMethod getCurrentPaymentMethod() {
        return currentPaymentMethod;
    }

    public void setCurrentPaymentMethod(PaymentMethod currentPaymentMethod) {
        this.currentPaymentMethod = currentPaymentMethod;
    }

    public String getNumberCard() {
        return numberCard;
    }

    public void setNumberCard(String numberCard) {
        this.numberCard = numberCard;
    }

    public String getDateCard() {
        return dateCard;
    }

    public void setDateCard(String dateCard) {
        this.dateCard = dateCard;
    }

    public String getCvcCard() {
        return cvcCard;
    }

    public void setCvcCard(String cvcCard) {
        this.cvcCard = cvcCard;
    }

    public boolean isRememberCard() {
        return rememberCard;
    }

    public void setRememberCard(boolean rememberCard) {
        this.rememberCard = rememberCard;
    }

    public PurchaseBean getPurchaseBean() {
        return purchaseBean;
    }

    public void setPurchaseBean(PurchaseBean purchaseBean) {
        this.purchaseBean = purchaseBean;
    }
}
