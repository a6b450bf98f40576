package com.brisalin.content.bean;

import java.util.List;

/**
 * Country mapped by a plain Gson parser; regions are attached later by UserController.
 */
public class Country {
    /**
     * A plain parser reads every field, so a "regions" key would fill regions before setRegions
     * replaces it.
     */
    private String id;
    private String name;
    private List<Region> regions;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }
}
