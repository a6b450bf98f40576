package com.brisalin.content.rating.data;

/**
 * One rating criterion for a theater and the value the user gave it; 0 means not rated yet.
 */
public class RateTheater {
    private String name;
    private double rating;

    /**
     * Name and rating are fixed at construction, so a new value needs a new instance.
     */
    public RateTheater(String name, double rating) {
        this.name = name;
        this.rating = rating;
    }

    public String getName() {
        return name;
    }

    public double getRating() {
        return rating;
    }
}
