/*
 * Holds a list of seats with the map's width and height. The fields are final and set once in the
 * constructor, and the list reference is stored as passed.
 */
package com.brisalin.pay.bean;

import java.util.List;

public class SeatMap {

    private final List<MapSeatMovieTimeBean> seats;
    private final float width;
    private final float height;

    public SeatMap(List<MapSeatMovieTimeBean> seats, float width, float height) {
        this.seats = seats;
        this.width = width;
        this.height = height;
    }

    public List<MapSeatMovieTimeBean> getSeats() {
        return seats;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
