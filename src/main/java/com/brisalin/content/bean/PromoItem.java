/*
 * Groups one Movie, one TheaterCard and a list of Promo entries.
 */
package com.brisalin.content.bean;

import java.util.List;

public  class PromoItem {
    public Movie movie;
    public List<Promo> promos;
    public TheaterCard theaterCard;
}
