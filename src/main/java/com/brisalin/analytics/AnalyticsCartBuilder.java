/*
 * Collects cart line items for analytics through a fluent builder: each addProduct call wraps its
 * ten arguments in an inner AnalyticsProduct, appends it, and returns the builder so calls can
 * chain. AnalyticsManager.addedToCart checks isEmpty, then reads the list through the
 * package-private getter and reports every item.
 */
package com.brisalin.analytics;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsCartBuilder {

    /**
     * Starts empty; addProduct appends in call order and nothing in this class removes items.
     */
    private List<AnalyticsProduct> products = new ArrayList<>();

    public AnalyticsCartBuilder addProduct(String itemId, String currency, String name, String category, String movieChain, double unitPrice, int quantity, String exhibitionMode, String exhibitionLanguage, String genres) {
        
        this.products.add(new AnalyticsProduct(itemId, currency, name, category, movieChain, unitPrice, quantity, exhibitionMode, exhibitionLanguage, genres));
        return this;
    }

    public boolean isEmpty() {
        // The list is assigned at construction and never reassigned here, so this is true only
        // until the first addProduct.
        return products == null || products.size() < 1;
    }

    /**
     * Package-private and returns the live list rather than a copy, so later additions show up in
     * it.
     */
    List<AnalyticsProduct> getProducts() {
        return products;
    }

    /**
     * A non-static inner class, so each product holds a reference to its builder; the public
     * fields let the manager read values directly.
     */
    class AnalyticsProduct {
        public String itemId;
        public String currency;
        public String name;
        public String category;
        public String movieChain;
        public double unitPrice;
        public int quantity;
        public String exhibitionMode;
        public String exhibitionLanguage;
        public String genres;

        public AnalyticsProduct(String itemId, String currency, String name, String category, String movieChain, double unitPrice, int quantity, String exhibitionMode, String exhibitionLanguage, String genres) {
            this.itemId = itemId;
            this.currency = currency;
            this.name = name;
            this.unitPrice = unitPrice;
            this.quantity = quantity;
            this.category = category;
            this.movieChain = movieChain;
            this.exhibitionMode = exhibitionMode;
            this.exhibitionLanguage = exhibitionLanguage;
            this.genres = genres;
        }
    }
}
