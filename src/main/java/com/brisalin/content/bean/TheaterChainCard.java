/*
 * Theater chain with id, name, map locator image, its theaters and child chain cards, all read and
 * written through plain accessors.
 */
package com.brisalin.content.bean;

import java.util.List;

public class TheaterChainCard {
    public String id;
    public String name;
    public String mapLocatorImage;
    /**
     * Package-private, so classes in this package can also reach it directly without the
     * accessors.
     */
    List<TheaterCard> movieTheaters;

    public String getMapLocatorImage() {
        return mapLocatorImage;
    }

    public void setMapLocatorImage(String mapLocatorImage) {
        this.mapLocatorImage = mapLocatorImage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TheaterChildChainCard> getTheaterChildChainCards() {
        return theaterChildChainCards;
    }

    public void setTheaterChildChainCards(List<TheaterChildChainCard> theaterChildChainCards) {
        this.theaterChildChainCards = theaterChildChainCards;
    }


    /**
     * Declared after the accessors that use it, which Java allows; it starts null until
     * setTheaterChildChainCards is called.
     */
    List<TheaterChildChainCard> theaterChildChainCards;

    public List<TheaterCard> getMovieTheaters() {
        return movieTheaters;
    }

    public void setMovieTheaters(List<TheaterCard> movieTheaters) {
        this.movieTheaters = movieTheaters;
    }
}
