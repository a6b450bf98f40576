package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One priced item of a showtime (a seat price, combo or souvenir), keyed by its id in the
 * category's "items" object. The quantities a user may pick are listed in "values", and
 * indexValue points at the chosen one.
 */
public class PriceItemMovieTimeBean {

    private String id;
    private String name;
    private String type;
    private String currency;
    private double unitPrice;
    private List<Integer> values;
    private List<ExtraFieldBean> extraFields;
    private boolean isSupersaver;
    private String imagen;

    /**
     * Fields below are never read from JSON. The screens set them: currency details, category,
     * chosen quantity, index into values and the selection mark.
     */
    private CurrencyBean currencyBean;
    private String categorieItem;
    private int quantity;
    private int indexValue;
    private boolean isSelected;

    /**
     * Only the id is set here. Until setDataWithJson runs, name is null, unitPrice is 0, and
     * values and extraFields are null.
     */
    public PriceItemMovieTimeBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The price type; the first item chosen in a category fixes that category's current type.
     */
    public String getType() {
        return type;
    }

    public String getCurrency() {
        return currency;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public List<Integer> getValues() {
        return values;
    }

    public List<ExtraFieldBean> getExtraFields() {
        return extraFields;
    }

    public boolean isSupersaver() {
        return isSupersaver;
    }

    /**
     * Whether the user picked this supersaver item; unselected supersaver items are hidden.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Picture of the item ("image"), shown on the combos screen; null when the item has none.
     */
    public String getImagen() {
        return imagen;
    }

    public CurrencyBean getCurrencyBean() {
        return currencyBean;
    }

    public void setCurrencyBean(CurrencyBean currencyBean) {
        this.currencyBean = currencyBean;
    }

    /**
     * The category the item belongs to: PriceTypeMovieTimeBean.SEATS, COMBOS or SOUVENIRS.
     */
    public String getCategorieItem() {
        return categorieItem;
    }

    public void setCategorieItem(String categorieItem) {
        this.categorieItem = categorieItem;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getIndexValue() {
        return indexValue;
    }

    public void setIndexValue(int indexValue) {
        this.indexValue = indexValue;
    }

    /**
     * "name" and "unitPrice" are required. "type", "currency", "image", "values", "extraFields" and
     * "isSupersaver" are read only when present and not null, otherwise the field keeps its
     * earlier value.
     */
    public void setDataWithJson(JSONObject jsonObject) throws JSONException {
        // Read first, so a missing name or unitPrice throws before any optional field changes.
        name = jsonObject.getString("name");
        unitPrice = jsonObject.getDouble("unitPrice");

        if (!jsonObject.isNull("type")) {
            type = jsonObject.getString("type");
        }

        if (!jsonObject.isNull("currency")) {
            currency = jsonObject.getString("currency");
        }

        if (!jsonObject.isNull("image")) {
            imagen = jsonObject.getString("image");
        }

        // When the key is absent, a new bean stays false and is shown like any other item.
        if (!jsonObject.isNull("isSupersaver")) {
            isSupersaver = jsonObject.getBoolean("isSupersaver");
        }

        if (!jsonObject.isNull("values")) {
            // A fresh list on every parse, so parsing again replaces the earlier values rather
            // than appending. An empty array gives an empty list, not null.
            values = new ArrayList<>();
            JSONArray jsonValues = jsonObject.getJSONArray("values");
            for (int i = 0; i < jsonValues.length(); i++) {
                // An entry that is not a number makes getInt throw JSONException, which ends the
                // whole parse.
                values.add(jsonValues.getInt(i));
            }
        }

        // Only object-valued entries become extra fields, each named by its key.
        if (!jsonObject.isNull("extraFields")) {
            extraFields = new ArrayList<>();
            JSONObject jsonExtraFields = jsonObject.getJSONObject("extraFields");
            Iterator<String> iterator = jsonExtraFields.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (jsonExtraFields.get(key) instanceof JSONObject) {
                    ExtraFieldBean extraFieldBean = new ExtraFieldBean(key);
                    extraFieldBean.setDataWithJson((JSONObject) jsonExtraFields.get(key));
                    extraFields.add(extraFieldBean);
                }
            }
        }
    }
}
