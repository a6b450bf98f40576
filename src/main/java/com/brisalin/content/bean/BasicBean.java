package com.brisalin.content.bean;

import com.google.gson.annotations.Expose;

/**
 * Minimal id and name pair, as used for movie genres; both fields are read by the @Expose-only
 * Gson parser.
 */
public class BasicBean {
    @Expose private String id;
    @Expose private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
