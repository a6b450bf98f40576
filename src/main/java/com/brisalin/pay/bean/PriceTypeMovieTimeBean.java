/*
 * Holds one category of priced items for a showtime, named by the type string given to the
 * constructor (such as one of the three constants), together with its quantity limits.
 * setDataWithJson reads the limits, then walks the itemsOrder array and looks up each key in the
 * items object. Each entry becomes a PriceItemMovieTimeBean tagged with this type and linked to
 * the matching CurrencyBean from the caller's list. totalQuantity and currentTypePrice are only
 * set and read through their accessors.
 */
package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceTypeMovieTimeBean {

    /**
     * Values a caller can pass as type; nothing in this class compares type against them.
     */
    public static final String SEATS = "seats";
    public static final String COMBOS = "combos";
    public static final String SOUVENIRS = "souvenirs";

    private String type;
    private int totalQuantity;
    private int minQty;
    private int maxQty;
    /**
     * Stays null until setDataWithJson reaches its item loop, and stays that way when items or
     * itemsOrder is missing or null in the JSON.
     */
    private List<PriceItemMovieTimeBean> items;

    private String currentTypePrice;

    public PriceTypeMovieTimeBean(String type){
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMinQty() {
        return minQty;
    }

    public void setMinQty(int minQty) {
        this.minQty = minQty;
    }

    public int getMaxQty() {
        return maxQty;
    }

    public void setMaxQty(int maxQty) {
        this.maxQty = maxQty;
    }

    public List<PriceItemMovieTimeBean> getItems() {
        return items;
    }

    public void setItems(List<PriceItemMovieTimeBean> items) {
        this.items = items;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getCurrentTypePrice() {
        return currentTypePrice;
    }

    public void setCurrentTypePrice(String currentTypePrice) {
        this.currentTypePrice = currentTypePrice;
    }

    /**
     * minQty and maxQty are required, and getInt throws JSONException when either is absent. The
     * early returns leave items as it was before the call, because org.json isNull is true for
     * both a missing key and an explicit null.
     */
    public void setDataWithJson(JSONObject jsonReservePriceTypes, List<CurrencyBean> currencies) throws JSONException {
        this.setMinQty(jsonReservePriceTypes.getInt("minQty"));
        this.setMaxQty(jsonReservePriceTypes.getInt("maxQty"));

        if(jsonReservePriceTypes.isNull("items"))
            return;

        if(jsonReservePriceTypes.isNull("itemsOrder"))
            return;

        JSONObject reservePriceTypeItems = jsonReservePriceTypes.getJSONObject("items");
        JSONArray reservePriceTypeItemsOrder = jsonReservePriceTypes.getJSONArray("itemsOrder");

        // Builds the items in itemsOrder sequence: for itemsOrder ["b","a"], item b comes first
        // and then a. A key in itemsOrder that is absent from items makes getJSONObject throw, and
        // entries of items that are not listed are skipped. Writing "key" mutates the caller's
        // JSON objects.
        JSONArray itemsSort = new JSONArray();
        for(int i = 0; i < reservePriceTypeItemsOrder.length(); i++){
            String key = reservePriceTypeItemsOrder.getString(i);
            JSONObject item = reservePriceTypeItems.getJSONObject(key);
            item.put("key", key);
            itemsSort.put(item);
        }

        items = new ArrayList<PriceItemMovieTimeBean>();
        for(int i = 0; i < itemsSort.length(); i++){
            JSONObject jsonReservePriceTypeItem = itemsSort.getJSONObject(i);
            PriceItemMovieTimeBean item = new PriceItemMovieTimeBean(jsonReservePriceTypeItem.getString("key"));
            item.setDataWithJson(jsonReservePriceTypeItem);
            // searchCurrency returns null when no entry matches, so an item's CurrencyBean can be
            // null.
            CurrencyBean currencySelected = searchCurrency(currencies, item.getCurrency());
            item.setCurrencyBean(currencySelected);
            item.setCategorieItem(this.type);
            getItems().add(item);
        }
    }

    /**
     * Linear scan that compares each entry's currency to id ignoring case, and the first match
     * wins. For example, the id "usd" matches an entry with currency "USD".
     */
    private CurrencyBean searchCurrency(List<CurrencyBean> currencies, String id){
        CurrencyBean currencySelect = null;
        for(int pos = 0; pos < currencies.size(); pos++){
            if(currencies.get(pos).getCurrency().equalsIgnoreCase(id)) {
                currencySelect = currencies.get(pos);
                break;
            }
        }
        return currencySelect;
    }
}
