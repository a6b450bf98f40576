/*
 * Plain data holder for one banner, with its identifier, image, movie and promo items exposed as
 * public fields.
 */
package com.brisalin.content.promotions.data;

import com.brisalin.content.bean.IconImage;
import com.brisalin.content.bean.Movie;
import com.brisalin.content.bean.PromoItem;

import java.util.List;

public class PromotionBanner {

    public int identifier;
    public IconImage image;
    public Movie movie;
    public List<PromoItem> promoItems;

}
