package com.brisalin.pay.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an order, from an "items" or "charges" array: a seat, combo, souvenir or charge.
 * Each parsed entry stands for one unit, so quantity starts at 1 and only grows when equal lines
 * are merged (see PaymentMethod.getPaymentItemsParsed).
 */
public class PaymentItem {

    private String type;
    private String name;
    private String desc;
    private double amount;
    private int quantity;

    public PaymentItem() {
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getAmount() {
        return amount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Copies every field of the given item into this one.
     */
    public void cloneObject(PaymentItem item) {
        // Quantity is copied too, so a copy of a merged line keeps its count.
        type = item.getType();
        name = item.getName();
        desc = item.getDesc();
        amount = item.getAmount();
        quantity = item.getQuantity();
    }

    /**
     * "type" and "name" are required. "desc" and "amount" are read when present and not null.
     */
    public void setDataWithJson(JSONObject jsonObject) throws JSONException {
        type = jsonObject.getString("type");
        name = jsonObject.getString("name");
        if (!jsonObject.isNull("desc")) {
            desc = jsonObject.getString("desc");
        }
        if (!jsonObject.isNull("amount")) {
            // A missing or null amount leaves 0.0 on a new bean, so its summary line shows zero.
            amount = jsonObject.getDouble("amount");
        }
        // Set last. If "type" or "name" is missing, getString throws first and quantity keeps its
        // earlier value.
        quantity = 1;
    }
}
