package com.brisalin.content.bean;

import com.jalvedex.util.PapayaUtil;

import org.json.JSONObject;

/**
 * Theater feature with its name and icon address.
 */
public class TheaterFeature {
    private String id;
    private String name;
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Takes the "url" of an iconImage object, sized as a small icon; url is left unchanged when
     * the key is missing or null.
     */
    public void setUrl(JSONObject iconImage) {
        // isNull is true both for a missing key and for a JSON null, so either keeps the previous
        // url.
        if (iconImage == null || iconImage.isNull("url")) {
            return;
        }
        // Only a present, non-null value reaches the formatting.
        url = PapayaUtil.getFormatedUrl(iconImage.optString("url"));
    }
}
