/*
 * Long and short text of one promotion, listed by TheaterCard and PromoItem.
 */
package com.brisalin.content.bean;

public class Promo {
    public String descLong;
    public String descShort;
}
