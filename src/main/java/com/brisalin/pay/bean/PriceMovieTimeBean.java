/*
 * Holds the prices and limits for one showtime, parsed from a server JSON object, and enforces
 * per-category quantity caps when the user changes how many of an item they want. setDataWithJson
 * builds the currency list first and passes it to each of the three PriceTypeMovieTimeBean
 * categories (seats, combos, souvenirs). It therefore has to run before updateItem, which picks
 * the category from the item's category name and delegates to changeQuantity. Parsing also reads
 * optional provider benefits, coupon limits and extra fields.
 */
package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceMovieTimeBean {

    private String movieTimeId;
    private boolean isNumbered;
    private List<CurrencyBean> currencies;
    private PriceTypeMovieTimeBean seats;
    private PriceTypeMovieTimeBean combos;
    private PriceTypeMovieTimeBean souvenirs;
    private List<ExtraFieldBean> extraFields;

    //bono
    private ProviderBenefits providerBenefits;
    //limitacion de cupones
    private int maxCode;
    /**
     * maxCode and sentCodes are set only when the top-level JSON has "maxCode"; sentCodes is the
     * number of entries in its "codes" array. Otherwise both keep their previous values, which are
     * 0 on a new object.
     */
    private int sentCodes;

    private List<MessageResponseBean> listMessages;

    public String getMovieTimeId() {
        return movieTimeId;
    }

    public void setMovieTimeId(String movieTimeId) {
        this.movieTimeId = movieTimeId;
    }

    public boolean isNumbered() {
        return isNumbered;
    }

    public void setNumbered(boolean numbered) {
        isNumbered = numbered;
    }

    public PriceTypeMovieTimeBean getSeats() {
        return seats;
    }

    public void setSeats(PriceTypeMovieTimeBean seats) {
        this.seats = seats;
    }

    public PriceTypeMovieTimeBean getCombos() {
        return combos;
    }

    public void setCombos(PriceTypeMovieTimeBean combos) {
        this.combos = combos;
    }

    public PriceTypeMovieTimeBean getSouvenirs() {
        return souvenirs;
    }

    public void setSouvenirs(PriceTypeMovieTimeBean souvenirs) {
        this.souvenirs = souvenirs;
    }

    public List<CurrencyBean> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(List<CurrencyBean> currencies) {
        this.currencies = currencies;
    }

    public List<MessageResponseBean> getListMessages() {
        return listMessages;
    }

    public void setListMessages(List<MessageResponseBean> listMessages) {
        this.listMessages = listMessages;
    }

    public List<ExtraFieldBean> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(List<ExtraFieldBean> extraFields) {
        this.extraFields = extraFields;
    }

    public int getMaxCode() {
        return maxCode;
    }

    public int getSentCodes() {
        return sentCodes;
    }

    public void setMaxCode(int maxCode) {
        this.maxCode = maxCode;
    }

    public void setSentCodes(int sentCodes) {
        this.sentCodes = sentCodes;
    }

    /**
     * "movieTimeId", "isNumbered", "currencies", "seats", "combos", "souvenirs" and "messages" are
     * required. A missing one throws JSONException and stops parsing, leaving the fields set
     * before it in place.
     */
    public void setDataWithJson(JSONObject jsonObject) throws JSONException {

        this.setMovieTimeId( jsonObject.getString("movieTimeId"));
        this.setNumbered(jsonObject.getBoolean("isNumbered"));
        this.setCurrencies(new ArrayList<CurrencyBean>());
        JSONObject jsonCurrencies =  jsonObject.getJSONObject("currencies");
        Iterator<String> iterator = jsonCurrencies.keys();
        while(iterator.hasNext())
        {
            String key = iterator.next();
            // Only currency entries that are JSON objects are kept, each named by its key.
            if(jsonCurrencies.get(key) instanceof JSONObject)
            {
                CurrencyBean currencyBean = new CurrencyBean(key);
                currencyBean.setDataWithJson((JSONObject) jsonCurrencies.get(key));
                this.getCurrencies().add(currencyBean);
            }
        }

        // Currencies must be parsed first because each category receives the list. The category
        // names given here are the same literals that updateItem tests.
        this.setSeats(new PriceTypeMovieTimeBean("seats"));
        this.getSeats().setDataWithJson(jsonObject.getJSONObject("seats"), this.getCurrencies() );

        this.setCombos(new PriceTypeMovieTimeBean("combos"));
        this.getCombos().setDataWithJson(jsonObject.getJSONObject("combos"), this.getCurrencies() );

        this.setSouvenirs(new PriceTypeMovieTimeBean("souvenirs"));
        this.getSouvenirs().setDataWithJson(jsonObject.getJSONObject("souvenirs"), this.getCurrencies() );

        this.setListMessages(new ArrayList<MessageResponseBean>());
        JSONArray jsonArray = jsonObject.getJSONArray("messages");
        for (int i = 0; i<jsonArray.length(); i++)
        {
            MessageResponseBean messageResponseBean = new MessageResponseBean();
            messageResponseBean.setDataWithJson(jsonArray.getJSONObject(i));
            this.getListMessages().add(messageResponseBean);
        }

        // When the block is present, "label", "name", "action" and "desc" are required, while
        // "errorMessage", "maxCode" and "codes" are optional.
        if(jsonObject.has("providerBenefits") && !jsonObject.isNull("providerBenefits"))
        {
            JSONObject providerBenefitsJson = jsonObject.getJSONObject("providerBenefits");
            this.setProviderBenefits(new ProviderBenefits());
            this.getProviderBenefits().setLabel(providerBenefitsJson.getString("label"));
            this.getProviderBenefits().setName(providerBenefitsJson.getString("name"));
            this.getProviderBenefits().setAction(providerBenefitsJson.getString("action"));
            this.getProviderBenefits().setDesc(providerBenefitsJson.getString("desc"));
            if(providerBenefitsJson.has("errorMessage") && !providerBenefitsJson.isNull("errorMessage"))
            {
                this.getProviderBenefits().setErrorMessage(providerBenefitsJson.getString("errorMessage"));
            }
            if(providerBenefitsJson.has("maxCode"))
            {
                this.getProviderBenefits().setMaxCode(providerBenefitsJson.getInt("maxCode"));
            }
            if(providerBenefitsJson.has("codes") && !providerBenefitsJson.isNull("codes"))
            {
                List<String> codes = new ArrayList<String>();
                JSONArray jsonCodes = providerBenefitsJson.getJSONArray("codes");
                int lengthCodes = jsonCodes.length();
                for (int i = 0; i<lengthCodes; i++)
                {
                    codes.add(jsonCodes.getString(i));
                }
                this.getProviderBenefits().setCodes(codes);
            }
        }
        else
        {
            // Set to null explicitly, so parsing again without benefits drops an earlier one and
            // callers must check for null.
            this.setProviderBenefits(null);
        }

        if(jsonObject.has("maxCode"))
        {
            this.setMaxCode(jsonObject.getInt("maxCode"));
            // When "maxCode" is present, "codes" is required as well, since getJSONArray throws if
            // it is missing or not an array. For example, maxCode 3 with two codes gives sentCodes
            // 2.
            JSONArray jsonCodesDelivered = jsonObject.getJSONArray("codes");
            if(jsonCodesDelivered!=null)
            {
                this.setSentCodes(jsonCodesDelivered.length());
            }
        }

        // Returns early when extraFields is missing or null, leaving any earlier list in place.
        // Because this is the last step, nothing else is skipped.
        if(jsonObject.isNull("extraFields"))return;
        this.extraFields = new ArrayList<ExtraFieldBean>();
        JSONObject object =  jsonObject.getJSONObject("extraFields");
        Iterator<String> extraFieldKeys = object.keys();
        while(extraFieldKeys.hasNext())
        {
            String key = extraFieldKeys.next();
            if(object.get(key) instanceof JSONObject)
            {
                ExtraFieldBean extraFieldBean = new ExtraFieldBean(key);
                extraFieldBean.setDataWithJson((JSONObject) object.get(key));
                this.extraFields.add(extraFieldBean);
            }
        }

    }

    /**
     * Matches the category exactly and case-sensitively. Any other category returns false with
     * nothing changed.
     */
    public boolean updateItem(PriceItemMovieTimeBean item, int newQuantity, int index)
    {
        if(item.getCategorieItem().equals("seats"))
        {
            return changeQuantity(this.seats, item, newQuantity, index);
        }
        else if(item.getCategorieItem().equals("combos"))
        {
            return changeQuantity(this.combos, item, newQuantity, index);
        }
        else if(item.getCategorieItem().equals("souvenirs"))
        {
            return changeQuantity(this.souvenirs, item, newQuantity, index);
        }
        return false;
    }

    /**
     * Returns true and applies the change only if the category has items, one of them has the
     * item's id, and the category total with the new quantity stays within getMaxQty. Otherwise
     * nothing is modified.
     */
    private boolean changeQuantity(PriceTypeMovieTimeBean itemType, PriceItemMovieTimeBean item, int newQuantity, int index)
    {
        if(itemType == null || itemType.getItems() == null || itemType.getItems().size() <= 0)return false;

        int sumQuantity = 0;
        int position = -1;
        for (int i = 0; i < itemType.getItems().size(); i++)
        {
            // Items are matched by id. A matching entry contributes newQuantity instead of its
            // stored quantity, and every other entry contributes its current quantity.
            if(itemType.getItems().get(i).getId().equals(item.getId()))
            {
                sumQuantity += newQuantity;
                position = i;
            }
            else
            {
                sumQuantity += itemType.getItems().get(i).getQuantity();
            }
        }

        // Example: with maxQty 6 and items A=2, B=3, setting A to 3 gives 3+3=6 and is accepted,
        // while setting A to 4 gives 7 and is rejected.
        if(sumQuantity <= itemType.getMaxQty() && position != -1)
        {
            // Quantity and index are written to the object passed in. The list entry matched by id
            // changes only if it is that same object.
            item.setQuantity(newQuantity);
            item.setIndexValue(index);

            // The first accepted update fixes the category's price type to the item's type; later
            // updates with a different type leave it unchanged.
            if(itemType.getCurrentTypePrice()==null)
            {
                itemType.setCurrentTypePrice(item.getType());
            }
            return true;
        }
        return false;
    }

    public ProviderBenefits getProviderBenefits() {
        return providerBenefits;
    }

    public void setProviderBenefits(ProviderBenefits providerBenefits) {
        this.providerBenefits = providerBenefits;
    }
}
