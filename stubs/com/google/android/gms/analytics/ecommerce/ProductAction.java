/*
 * Stand-in for the Google Analytics SDK, which is not served here: the ecommerce action of a hit
 * (add to cart, checkout, purchase), kept as parameter values.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * The action name is fixed at construction; the setters add details.
 */
public class ProductAction {

    public static final String ACTION_ADD = "add";
    public static final String ACTION_CHECKOUT = "checkout";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> values = new HashMap<>();

    public ProductAction(String action) {
        values.put("&pa", action);
    }

    public ProductAction setCheckoutStep(int step) {
        values.put("&cos", String.valueOf(step));
        return this;
    }

    public ProductAction setTransactionId(String transactionId) {
        if (transactionId == null) {
            values.remove("&ti");
        } else {
            values.put("&ti", transactionId);
        }
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        values.put("&tr", String.valueOf(revenue));
        return this;
    }

    /**
     * The action and its details as hit parameters.
     */
    public Map<String, String> toParams() {
        return new HashMap<>(values);
    }
}
