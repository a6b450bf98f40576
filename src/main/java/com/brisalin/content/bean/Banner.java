package com.brisalin.content.bean;

import java.util.List;

/**
 * Plain holder with private fields and no accessors.
 */
public class Banner {
    private String id;


    private String movieId;
    private String image;
    private List<String> promotions;
    private boolean showTheaters;
    private boolean showMovies;


}
