package com.brisalin.user.bean;

/**
 * One identity document type from the "idTypes" array, filled by Gson; the id is what the
 * response's "defaultIdType" refers to.
 */
public class TypeAccount {
    /**
     * Stays 0 when the JSON lacks "id", since Gson leaves missing primitives at their default.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
