/*
 * Holds one movie's billboard entry in public fields that callers fill directly or through small
 * helpers reading org.json data. setUrls turns one image URL into a full and a thumbnail URL sized
 * by a dimension resource, setGenres joins genre names into one sentence, and setRating picks the
 * short rating name before the long one. getMovieTimes walks listOrderModes in order and pairs
 * each key with its showtimes from movieTimeList, so both must be filled before it is called.
 */
package com.brisalin.content.bean;

import android.content.Context;

import com.brisalin.R;
import com.jalvedex.util.PapayaUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillboardCard {
	public static final String CONCERT = "CO";
	public static final String STATUS_DEFAULT = "ZZ";
	public static final String STATUS_NEW_RELEASE = "NR";
	public static final String STATUS_PRE_RELEASE = "PR";
	public static final String STATUS_PRE_SALE = "PS";
	public String id;
	public String movieId;
	public String englishName;
	public String originalName;
	public String name;
	public String rating;
	public String url;
	public String urlMini;
	public String releaseDate;
	public String duration;
	public String status;
	public String genres;
	public boolean openDetail;

	public String keywords;

	/**
	 * Keyed by the same strings stored in listOrderModes, including keys that carry the "(+1)"
	 * marker.
	 */
	public  HashMap<String, List<MovieTime>> movieTimeList;
	public List<String> listOrderModes = new ArrayList<String>();

	public String firstTheater;
	public String secondTheater;
	public String firstIdMovieTime;
	public String firstTypeMovieTime;
	public String firstMovieTime;

	public String secondIdMovieTime;
	public String secondTypeMovieTime;
	public String secondMovieTime;



    /**
     * Reads "url" once and sizes both URLs to the billboard_card dimension in pixels; a missing
     * key or any other exception leaves url and urlMini as they were, and so does a null object.
     */
    public void setUrls(JSONObject jsonObject, Context context){
        if(jsonObject == null)
            return;
        try{
            int wItem = context.getResources().getDimensionPixelSize(R.dimen.billboard_card);
            url = PapayaUtil.getURLMovie(jsonObject.getString("url"), wItem);
            urlMini = PapayaUtil.getURLThumbnailOnlyW(jsonObject.getString("url"), wItem);
        }catch (Exception ignored){
        }
    }
    /**
     * Example: names "Drama" and "Comedy" give "Drama, Comedy."; count is the 1-based position, so
     * only the last entry gets a period. An empty array gives "", while null leaves genres
     * unchanged.
     */
    public void setGenres(JSONArray genresArray){
		if(genresArray == null){
			return;
		}
        StringBuilder sb = new StringBuilder();
        int size = genresArray.length();
        int count = 1;
        for(int i=0; i<size; i++){
            try {
                JSONObject jsonGenre = genresArray.getJSONObject(i);
                sb.append(jsonGenre.getString("name"));
                if(count!=size)
                    sb.append(", ");
				else
					sb.append(".");
                count++;
            } catch (JSONException e) {
				e.printStackTrace();
            }
        }
        genres = sb.toString();
    }

	/**
	 * PRIMARY strength makes the collator ignore case and accents, so "accion" matches "Acción";
	 * the contains() check is a plain, case-sensitive substring test. Null returns false.
	 */
	public boolean isGenre(JSONArray genresArray, String genre){
		if(genresArray == null){
			return false;
		}
		int size = genresArray.length();
		for(int i=0; i<size; i++){
			try {
				JSONObject jsonGenre = genresArray.getJSONObject(i);
				String genreNew = jsonGenre.getString("name");
				Collator collator = Collator.getInstance();
				collator.setStrength(Collator.PRIMARY);
				if(collator.compare(genre,genreNew) == 0 || genreNew.contains(genre)){
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void setRating(JSONObject jsonRating){
		if(jsonRating == null){
			return;
		}
		try {
			// A key that is present but JSON null counts as absent, so "name" is used instead; if
			// neither key is usable, rating keeps its old value.
			if(jsonRating.has("shortName") && !jsonRating.isNull("shortName")) {
				rating = jsonRating.getString("shortName");
			}else if(jsonRating.has("name") && !jsonRating.isNull("name")){
				rating = jsonRating.getString("name");
			}
		} catch (Exception e) {
			e.printStackTrace();
			rating = null;
		}
	}

	/**
	 * Builds one MovieTimes per key in listOrderModes order. Example: keys "2D" and "2D(+1)" give
	 * types "2D" and "2D " (marker replaced by a space), both with trasnocheOnly false; "3D(+1)"
	 * with no plain "3D" key gives trasnocheOnly true. A key with no entry in the map gets null
	 * movieTimes.
	 */
	public List<MovieTimes> getMovieTimes(){
		 List<MovieTimes> orderByList = new ArrayList<>();
		 MovieTimes mt;
		 for (int i=0;i<listOrderModes.size();i++){
			 String orderby = listOrderModes.get(i);
			 mt = new MovieTimes();
			 // Looks up with the full key, marker included, before the key is rewritten for
			 // display.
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
