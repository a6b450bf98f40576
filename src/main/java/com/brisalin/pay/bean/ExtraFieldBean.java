/*
 * Describes one extra input field, identified by a code, with its rules read from JSON: whether it
 * is required, its type, its length bounds, a default and the allowed values. CardBean creates one
 * per object entry of its "extraFields". The copy constructor duplicates the definition but not
 * currentValue, which holds a value set per instance. parentItem and listKeys are set only through
 * their setters or the copy constructor.
 */
package com.brisalin.pay.bean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraFieldBean {


    /**
     * Two of the type strings a field can carry. They are static but not final.
     */
    public static String TYPE_SELECT = "select";
    public static String TYPE_INPUT = "input";

    private String code;
    private boolean required;
    private String name;
    private String desc;
    private boolean repeatForEach;
    private String defaultValue;
    private String type;
    private int minLength;
    private int maxLength;
    /**
     * The raw JSON object of allowed entries. It is kept as is, not converted into beans.
     */
    private JSONObject values;
    private String parentItem;
    private ArrayList<String> listKeys;
    private String currentValue;

    public ExtraFieldBean(String _code) {
        code = _code;
    }

    /**
     * Copies every definition field except currentValue, which starts null. values and listKeys
     * are shared references, so changing the JSONObject or the list through one bean shows up in
     * the other.
     */
    public ExtraFieldBean(ExtraFieldBean copy) {
        code = copy.getCode();
        required = copy.isRequired();
        name = copy.getName();
        desc = copy.getDesc();
        repeatForEach = copy.isRepeatForEach();
        defaultValue = copy.getDefaultValue();
        type = copy.getType();
        minLength = copy.getMinLength();
        maxLength = copy.getMaxLength();
        setValues(copy.getValues());
        setParentItem(copy.getParentItem());
        setListKeys(copy.getListKeys());
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isRepeatForEach() {
        return repeatForEach;
    }

    public void setRepeatForEach(boolean repeatForEach) {
        this.repeatForEach = repeatForEach;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public JSONObject getValues() {
        return values;
    }

    public void setValues(JSONObject values) {
        this.values = values;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public String getParentItem() {
        return parentItem;
    }

    public void setParentItem(String parentItem) {
        this.parentItem = parentItem;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public ArrayList<String> getListKeys() {
        return listKeys;
    }

    public void setListKeys(ArrayList<String> listKeys) {
        this.listKeys = listKeys;
    }

    /**
     * "required", "name" and "type" are mandatory, and reads happen in order. A missing "type"
     * therefore throws after desc, repeatForEach and defaultValue have already been updated. The
     * JSON key "default" feeds defaultValue.
     */
    public void setDataWithJson(JSONObject jsonObject) throws JSONException {
        required = jsonObject.getBoolean("required");
        name = jsonObject.getString("name");

        if(!jsonObject.isNull("desc"))
            desc = jsonObject.getString("desc");

        // These keys are checked with has(), so being present is enough to read them. When absent,
        // repeatForEach stays false and minLength and maxLength stay 0 on a fresh bean, or keep
        // earlier values.
        if(jsonObject.has("repeatForEach"))
            repeatForEach = jsonObject.getBoolean("repeatForEach");

        if(!jsonObject.isNull("default"))
            defaultValue = jsonObject.getString("default");

        type = jsonObject.getString("type");

        if(jsonObject.has("minLength"))
            minLength = jsonObject.getInt("minLength");

        if(jsonObject.has("maxLength"))
            maxLength = jsonObject.getInt("maxLength");

        // values is replaced only when a non-null object is present. Otherwise it keeps its
        // previous value, which is null on a fresh bean.
        if(jsonObject.has("values") && !jsonObject.isNull("values"))
            setValues(jsonObject.getJSONObject("values"));
    }
}
