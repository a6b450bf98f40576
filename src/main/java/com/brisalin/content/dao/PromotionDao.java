/*
 * Stores the promotions JSON and turns it into PromotionBanner objects, joining it with the
 * billboard and theaters JSON. getAll first saves the document through saveAsJson, which rejects
 * it unless it has banners, promotions, byMovie and byTheater keys. It then walks each banner. A
 * banner with neither showMovies nor showTheaters gets one PromoItem that lists its own
 * promotions. With showMovies it gets one item per billboard movie that shares a promotion with
 * it, and with showTheaters one item per theater card that does. Any exception stops the walk and
 * returns the banners built so far.
 */
package com.brisalin.content.dao;

import android.content.Context;

import com.brisalin.content.bean.IconImage;
import com.brisalin.content.bean.Movie;
import com.brisalin.content.bean.Promo;
import com.brisalin.content.bean.PromoItem;
import com.brisalin.content.bean.TheaterCard;
import com.brisalin.content.promotions.data.PromotionBanner;
import com.brisalin.manager.PreferencesManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDao
{
    public  static PromotionDao promotionDao;

    public static PromotionDao getInstance()
    {
        if(promotionDao == null)
        {
            promotionDao = new PromotionDao();
            return promotionDao;
        }else
        {
            return promotionDao;
        }
    }
    
    /**
     * The context is not used. This returns false without writing when the input is null or lacks
     * any of the four sections; otherwise it overwrites the cache and returns true.
     */
    public boolean saveAsJson(final Context context, final JSONObject jsonPromotions)
    {
    	if(jsonPromotions == null || !jsonPromotions.has("banners") || !jsonPromotions.has("promotions") || !jsonPromotions.has("byMovie") || !jsonPromotions.has("byTheater")) {
    		return false;
    	}

    	PreferencesManager.setData("promotions_entities", jsonPromotions.toString());
		return  true;
    }

    /**
     * A cached string that fails to parse gives null, without logging.
     */
    public static JSONObject getAsJson(final Context context)
	{
		String jsonPromotions = PreferencesManager.getData("promotions_entities");
		if(jsonPromotions == null)
		{
			return null;
		}else
		{
			try
			{
				return new JSONObject(jsonPromotions);
			} catch (JSONException e)
			{
				return null;
			}
		}
	}
	/**
	 * A promo ID absent from jsonPromosById is skipped, while a present promo without a "title"
	 * or "description" throws to the caller.
	 */
	public static List<Promo> getPromoList(JSONObject jsonPromoIdsByKey,JSONObject jsonPromosById,String key) throws JSONException{
		// A key that is missing or JSON null gives null rather than an empty list, while an empty
		// array gives an empty list.
		if(!(jsonPromoIdsByKey.has(key)) || jsonPromoIdsByKey.isNull(key)) {
			return null;
		}
		JSONArray arrPromo= jsonPromoIdsByKey.getJSONArray(key);
		List<Promo> listPromo = new ArrayList<Promo>();
		for (int i = 0; i < arrPromo.length(); i++) {
			// For IDs ["a","b"] where only "a" is in jsonPromosById, the result holds one Promo.
			if(!(jsonPromosById.has(arrPromo.getString(i)))) {
				continue;
			}
			JSONObject jsonProm=jsonPromosById.getJSONObject(arrPromo.getString(i));
			Promo p= new Promo();
			p.descShort=jsonProm.getString("title");
			p.descLong=jsonProm.getString("description");
			listPromo.add(p);
		}
		return listPromo;
	}

	public void deleteAll(final Context context) {
		PreferencesManager.setData("promotions_entities", null);
	}

	/**
	 * Validating jsonPromotions also caches it. When it fails validation, nothing is stored and an
	 * empty list comes back. jsonBillboard must hold a "movies" object, and jsonTheaters is read
	 * through theaterToTheaterCard.
	 */
	public List<PromotionBanner> getAll(final Context context, final JSONObject jsonPromotions, final JSONObject jsonBillboard, final JSONObject jsonTheaters)
	{
		List<PromotionBanner> promoBannerList = new ArrayList<PromotionBanner>();
		if( !this.saveAsJson(context,jsonPromotions) ){
			return promoBannerList;
		}
		
		try
		{
			
			// saveAsJson has checked that these keys exist, but a value of the wrong type still
			// throws here and leaves the list empty.
			JSONArray arrBanner = jsonPromotions.getJSONArray("banners");
			JSONObject jsonPromosById = jsonPromotions.getJSONObject("promotions");
			JSONObject jsonMoviePromos=jsonPromotions.getJSONObject("byMovie");
			JSONObject jsonTheaterPromos = jsonPromotions.getJSONObject("byTheater");
			
			for(int i=0; i<arrBanner.length(); i++)
			{
				JSONObject jsonBanner =  arrBanner.getJSONObject(i);
					
				PromotionBanner pBanner = new PromotionBanner();
				
				Movie movie=null;
				Gson gson = new Gson();
				
				String movieId = null;
				// isNull is true for both an absent key and JSON null, so movieId stays null in
				// either case.
				if(!jsonBanner.isNull("movieId")) {
					movieId = jsonBanner.getString("movieId");
				}
				// A movie ID missing from the billboard falls back to a bare Movie below instead
				// of failing. A billboard without "movies" throws and ends the walk.
				if(movieId != null && jsonBillboard.getJSONObject("movies").has(movieId)) {
					JSONObject jsonMovieObject = jsonBillboard.getJSONObject("movies").getJSONObject(movieId);
					movie =gson.fromJson(jsonMovieObject.toString(), Movie.class);
				}
				else {
					movie = null;
				}
			
				// When the banner has a title, it overrides the billboard movie's name. Without a
				// billboard movie, the name defaults to an empty string.
				if(movie!=null){
					pBanner.movie = movie;
					if(jsonBanner.has("title")) {
						pBanner.movie.setName(jsonBanner.getString("title"));
					}
				}else{
					pBanner.movie = new Movie();
					if(jsonBanner.has("title")) {
						pBanner.movie.setName(jsonBanner.getString("title"));
					}else {
						pBanner.movie.setName("");
					}
				}

				// The banner image becomes the movie poster; an "image" without a "url" throws.
				if( jsonBanner.has("image") ){
					IconImage img = new IconImage();
					img.setUrl(jsonBanner.getJSONObject("image").getString("url"));
					pBanner.movie.setPosterImage(img);
				}
				
				if(!jsonBanner.isNull("movieRating")) {
					pBanner.movie.setRating(jsonBanner.getString("movieRating"));
				}

				// Both flags are required, so a banner missing either one throws and ends the
				// walk.
				boolean showTheaters = jsonBanner.getBoolean("showTheaters");
				boolean showMovies = jsonBanner.getBoolean("showMovies");

				pBanner.promoItems = new ArrayList<PromoItem>();
				JSONArray arrPromosIds = jsonBanner.getJSONArray("promotions");
				JSONObject objPromo = null;

				// Each banner ID must name an entry in promotions, because getJSONObject throws on
				// an unknown one.
				if( !showMovies && !showTheaters ){
					PromoItem promoItem = new PromoItem();
					promoItem.promos = new ArrayList<Promo>();

					for(int iPromo=0; iPromo<arrPromosIds.length(); iPromo++)
					{
						objPromo = jsonPromosById.getJSONObject(arrPromosIds.getString(iPromo));
						if(objPromo != null)
						{
							Promo promo = new Promo();
							promo.descShort = objPromo.getString("title");

							if(!objPromo.isNull("description")) {
								promo.descLong = objPromo.getString("description");
							}

							promoItem.promos.add(promo);
						}
					}

					pBanner.promoItems.add(promoItem);

				}else if(showMovies)//by movie
				{
					Iterator<String> keys = jsonMoviePromos.keys();
					JSONObject jsonMovieObject = null;

				    while( keys.hasNext() )
				    {
				        String key = keys.next();

				        JSONArray arrPromoByMovie = jsonMoviePromos.getJSONArray(key);

				        PromoItem promoItem = new PromoItem();

				        // byMovie keys that are absent from the billboard are skipped.
				        if(jsonBillboard.getJSONObject("movies").has(key)) {
							jsonMovieObject = jsonBillboard.getJSONObject("movies").getJSONObject(key);
							movie = gson.fromJson(jsonMovieObject.toString(), Movie.class);
				        }else {
							movie = null;
						}
						
				        if(movie == null){
				        	continue;
				        }else{
				        	promoItem.movie = movie;
				        }

				        promoItem.promos = new ArrayList<Promo>();
						boolean isPromoAdded = false;

				        for(int byM=0; byM<arrPromoByMovie.length(); byM++)
				        {
				        	String promoId = arrPromoByMovie.getString(byM);

				        	// Looked up before the banner check; an unknown ID gives null, which only
				        	// matters when this banner references it.
				        	objPromo = jsonPromosById.optJSONObject(promoId);
				        	
				        	//search if it is promo from banner
				        	if(isTherePromoId(arrPromosIds, promoId))
				        	{
								Promo promo = new Promo();
								promo.descShort = objPromo.getString("title");

								if(!objPromo.isNull("description")) {
									promo.descLong = objPromo.getString("description");
								}

								promoItem.promos.add(promo);
								isPromoAdded = true;
							}
				        }
				        
				        // An item is kept only when at least one of its promotions is on this
				        // banner.
				        if(isPromoAdded) {
							pBanner.promoItems.add(promoItem);
						}
				    }

				}else if(showTheaters)//by theater
				{
					// Uses the same matching as the by-movie branch but keys on theater ID.
					// Theaters that cannot become a card are skipped.
					Iterator<String> keys = jsonTheaterPromos.keys();

					while(keys.hasNext())
					{
						String key = keys.next();

						JSONArray arrPromoByTheater = jsonTheaterPromos.getJSONArray(key);

						PromoItem promoItem = new PromoItem();
						promoItem.theaterCard = theaterToTheaterCard(context,jsonTheaters, key);

						if(promoItem.theaterCard == null)
						{
							continue;
						}

						promoItem.promos = new ArrayList<Promo>();

						boolean isPromoAdded = false;
						for(int bT=0; bT<arrPromoByTheater.length(); bT++)
						{
							String promoId = arrPromoByTheater.getString(bT);

							//search if it is promo from banner
							if(isTherePromoId(arrPromosIds, promoId))
							{
								// Here an ID that the banner lists but promotions lacks throws,
								// which ends the walk.
								objPromo = jsonPromosById.getJSONObject(promoId);
								Promo promo = new Promo();
								promo.descShort = objPromo.getString("title");

								if(!objPromo.isNull("description")) {
									promo.descLong = objPromo.getString("description");
								}

								promoItem.promos.add(promo);
								isPromoAdded = true;
							}
						}
						if(isPromoAdded)
						{
							pBanner.promoItems.add(promoItem);
						}
					}
				}

				// A banner is added only after all its items are built. A banner that throws
				// midway is left out, along with every banner after it.
				promoBannerList.add(pBanner);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return promoBannerList;
	}

	/**
	 * Linear scan on every call. Any read error counts as no match.
	 */
	private boolean isTherePromoId(final JSONArray arrPromoId, final String promoId)
	{
		try
		{
			for(int i = 0; i < arrPromoId.length(); i++) {
				if( arrPromoId.getString(i).equals(promoId) )
				{
					return true;
				}
			}
		} catch (Exception e)
		{

		}
		return false;
	}
	
	/**
	 * Returns null, which getAll treats as a skip, when the theater entry, its id, name or
	 * currencyId, or that currency's symbol is missing. Prices and the rating average are set only
	 * when present and not null.
	 */
	private TheaterCard theaterToTheaterCard(final Context context, final JSONObject jsonTheaters, final String theaterId)
	{
		try
		{
			JSONObject theaterJson = jsonTheaters.getJSONObject("theaters").getJSONObject(theaterId);

			// Read before the null check, though getJSONObject throws on a missing theater long
			// before theaterJson could be null.
			JSONObject jsonFavoriteTheaters = PreferencesManager.getFavoriteTheaters();

			if(theaterJson == null) {
				return null;
			}

			TheaterCard theaterCard = new TheaterCard();

			theaterCard.id = theaterJson.getString("id");
			theaterCard.name = theaterJson.getString("name");

			if(!theaterJson.isNull("minPrice")) {
				theaterCard.minPrice = theaterJson.getDouble("minPrice");
			}

			if(!theaterJson.isNull("maxPrice")) {
				theaterCard.maxPrice = theaterJson.getDouble("maxPrice");
			}

			if(!theaterJson.isNull("averagePrice")) {
				theaterCard.avgPrice = theaterJson.getDouble("averagePrice");
			}

			if( theaterJson.has("rating") && !theaterJson.isNull("rating") )
			{
				JSONObject ratingObj = theaterJson.getJSONObject("rating");

				if( ratingObj.has("avg") && !ratingObj.isNull("avg") ) {
					theaterCard.reviewAvg = ratingObj.getDouble("avg");
				}
			}

			// An entry in the favorites without a boolean "isFavorite" throws, so the whole card
			// becomes null.
			if(jsonFavoriteTheaters != null && jsonFavoriteTheaters.has(theaterId))
			{
				theaterCard.isFavorite = jsonFavoriteTheaters.getJSONObject(theaterId).getBoolean("isFavorite");
			}

			//get currency symbol
			String currencyId = theaterJson.getString("currencyId");
			// currencyId indexes the "currencies" object of the same theaters document.
			theaterCard.currencySymbol = jsonTheaters.getJSONObject("currencies").getJSONObject(currencyId).getString("symbol");

			return theaterCard;
		} catch (Exception e)
		{
			return null;
		}
		
	}
}
