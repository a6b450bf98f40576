package com.brisalin.content.bean;

import java.util.List;

/**
 * Person detail as mapped by a plain Gson parser; every field name is its JSON key.
 */
public class Person {
    /**
     * Field names must match the JSON keys exactly, and renaming one stops it being read. There
     * are no setters, so a missing key leaves the field null.
     */
    private String name;
    private String realName;
    private String birthDate;
    private String height;
    private String biographyHtml;
    private IconImage headShotImage;
    private List<Movie> movies;

    public String getName() {
        return name;
    }

    public String getRealName() {
        return realName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getHeight() {
        return height;
    }

    public String getBiographyHtml() {
        return biographyHtml;
    }

    public IconImage getHeadShotImage() {
        return headShotImage;
    }

    public List<Movie> getMovies() {
        return movies;
    }
}
