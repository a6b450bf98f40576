package com.brisalin.content.bean;

import com.google.gson.annotations.Expose;

/**
 * Person credited in a movie. url is not read from JSON; InfoMovieBean sets it from the head shot.
 */
public class PersonBean {
    @Expose private String id;
    @Expose private String name;
    @Expose private String role;
    @Expose private IconImage headShotImage;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public IconImage getHeadShotImage() {
        return headShotImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
