/*
 * One theater entry held in public fields: location, prices, promotions, favorite flag and
 * showtimes. getMovieTimes turns movieTimeList into an ordered list of MovieTimes using the keys
 * in listOrderModes, with the same rules as BillboardCard.getMovieTimes.
 */
package com.brisalin.content.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TheaterCard {

    public String id;
    public String name;
    public String address;
    public String url;
    public String urlMini;
    public float distance;
    public  HashMap<String, List<MovieTime>> movieTimeList;
    /**
     * No default value, unlike BillboardCard, so it stays null until assigned.
     */
    public List<String> listOrderModes;


    public String movieTheaterChainId;
    public String cityId;
    public String currentDate;
    public double avgPrice;
    public boolean sellingEnabled;
    public int numberOfPromotions;
    public String currencyId;
    public String chainName;
    public List<Promo> promotions;

    public String currencySymbol;
    public double maxPrice;
    public double minPrice;
    public double reviewAvg;

    public boolean isFavorite;

    /**
     * Needs listOrderModes and movieTimeList both set. Example: keys "2D" and "4DX(+1)" with no
     * plain "4DX" key give types "2D" and "4DX ", the second with trasnocheOnly true.
     */
    public List<MovieTimes> getMovieTimes(){
        List<MovieTimes> orderByList = new ArrayList<>();
        MovieTimes mt;
        for (int i=0;i<listOrderModes.size();i++){
            String orderby = listOrderModes.get(i);
            mt = new MovieTimes();
            mt.movieTimes = movieTimeList.get(orderby);
            if (orderby.contains("(+1)")){
                String orderOnly = orderby.substring(0,orderby.indexOf("(+1)"));
                orderby = orderby.replace("(+1)"," ");
                if (!movieTimeList.containsKey(orderOnly)) //ES SOLO(+1) NO HAY EL PREVIO
                    mt.trasnocheOnly = true;
            }else{
                mt.trasnocheOnly = false;
            }
            mt.type = orderby;
            orderByList.add(mt);
        }
        return orderByList;
    }
}
