/*
 * Holds card data read from a JSON object. Each scalar field is set only when its key is present
 * and not JSON null, so absent keys leave earlier values in place. The "extraFields" object is
 * walked key by key, and each value that is itself an object becomes an ExtraFieldBean whose code
 * is that key.
 */
package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBean {

    private String id;
    private String bin;
    private String last4;
    private String expirationMonth;
    private String expirationYear;
    private String brand;
    private List<ExtraFieldBean> extraFields;


    public CardBean() { }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public List<ExtraFieldBean> getExtraFields() {
        return extraFields;
    }

    /**
     * org.json's isNull is true both for a missing key and for an explicit null. Fields are
     * therefore never cleared here, and a reused bean can keep values from an earlier response.
     */
    public void setDataWithJson(JSONObject jsonObject) throws JSONException {

        if(!jsonObject.isNull("id")){
            setId(jsonObject.getString("id"));
        }

        if(!jsonObject.isNull("bin")){
            setBin(jsonObject.getString("bin"));
        }

        if(!jsonObject.isNull("last4")){
            setLast4(jsonObject.getString("last4"));
        }

        if(!jsonObject.isNull("expirationMonth")){
            setExpirationMonth(jsonObject.getString("expirationMonth"));
        }

        if(!jsonObject.isNull("expirationYear")){
            setExpirationYear(jsonObject.getString("expirationYear"));
        }

        if(!jsonObject.isNull("brand")){
            setBrand(jsonObject.getString("brand"));
        }

        // extraFields stays null when the key is absent or null. Otherwise it becomes a new list,
        // which may be empty, so callers must handle both null and empty.
        if(!jsonObject.isNull("extraFields")){
            extraFields = new ArrayList<>();
            JSONObject extraFieldObject = jsonObject.getJSONObject("extraFields");
            Iterator<String> newKey = extraFieldObject.keys();

            while (newKey.hasNext()){
                String key = newKey.next();
                // Values that are not objects are skipped silently. For example, {"a":{...},"b":5}
                // yields one ExtraFieldBean with code "a". List order follows the iteration order
                // of keys().
                if (extraFieldObject.get(key) instanceof JSONObject) {
                    ExtraFieldBean extraField = new ExtraFieldBean(key);
                    extraField.setDataWithJson((JSONObject)extraFieldObject.get(key));
                    extraFields.add(extraField);
                }
            }
        }
    }
}
