package com.brisalin.content.bean;

import com.google.gson.annotations.Expose;

/**
 * Image or video reference: url is the media address and image, for trailers, the preview
 * picture.
 */
public class IconImage {
    @Expose private String url;
    /**
     * May be null for media without a preview picture.
     */
    @Expose private String image;

    public String getUrl() {
        return url;
    }

    /**
     * url is the only field that can change after parsing.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }
}
