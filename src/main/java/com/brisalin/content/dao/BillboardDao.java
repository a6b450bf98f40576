/*
 * Caches a billboard JSON document under one preference key and reads it back whole, as its
 * "movies" object, or as its "order" list of movie keys. Each reader parses the stored string
 * again, so it sees whatever the last saveAll or deleteAll left. parseBillboard turns a document
 * into a Billboard bean, building its movie list by walking the order keys into the "movies"
 * object. The order array therefore decides both which movies appear and in what sequence.
 * Failures are logged and become null.
 */
package com.brisalin.content.dao;

import android.content.Context;

import com.brisalin.content.bean.Billboard;
import com.brisalin.content.bean.Movie;
import com.brisalin.manager.PreferencesManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillboardDao {

	private static BillboardDao billboardDao;

	/**
	 * Creates the shared instance on first call; the class holds no per-instance state.
	 */
	public static BillboardDao getInstance() {
		if(billboardDao == null) {
			billboardDao = new BillboardDao();
		}

		return billboardDao;
	}

	/**
	 * The context is not used. On success the same object it was given comes back; a null input or
	 * a failed store gives null.
	 */
	public JSONObject saveAll(final Context context, final JSONObject pJsonBillboard) {
		if(pJsonBillboard == null) {
			return null;
		}

		try {
			PreferencesManager.setData("billboard_entity", pJsonBillboard.toString());
		} catch(Exception except) {
			except.printStackTrace();
			return null;
		}

		return pJsonBillboard;
	}

	public void deleteAll(final Context context) {
		// Writes null under the same key that saveAll fills.
		PreferencesManager.setData("billboard_entity", null);
	}

	/**
	 * A missing cache or a cached object without a "movies" key both end in an exception, which
	 * is caught and turned into null.
	 */
	public JSONObject getMovies(final Context context) {
		try {
			JSONObject jsonBillboard = new JSONObject(PreferencesManager.getData("billboard_entity"));
			return jsonBillboard.getJSONObject("movies");
		} catch(Exception except) {
			except.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike getMovies, this checks for a missing string before parsing and catches only
	 * JSONException.
	 */
	public JSONObject getJSONBillboard(final Context context) {
		String strJsonBillboard = PreferencesManager.getData("billboard_entity");

		if(strJsonBillboard == null) {
			return null;
		}

		try {
			return new JSONObject(strJsonBillboard);
		} catch(JSONException except) {
			except.printStackTrace();
			return null;
		}
	}

	/**
	 * Keys keep their array order, so an order of ["12","7"] gives ["12","7"]. An empty array
	 * gives an empty list, but a missing or non-array "order" gives null.
	 */
	public List<String> getMoviesOrder(final Context context) {
		try {
			JSONObject jsonBillboard = new JSONObject(PreferencesManager.getData("billboard_entity"));
			JSONArray jsonArrayOrder = jsonBillboard.getJSONArray("order");

			List<String> moviesOrder = new ArrayList<>();
			int sizeOfMoviesOrderFromBackend = jsonArrayOrder.length();
			for(int index = 0; index < sizeOfMoviesOrderFromBackend; index++) {
				moviesOrder.add(jsonArrayOrder.getString(index));
			}
			return moviesOrder;
		} catch(Exception except) {
			except.printStackTrace();
			return null;
		}
	}

	public Billboard parseBillboard(JSONObject pJsonBillboard) {
		// This parser maps only fields annotated with @Expose and is reused for every Movie below.
		Gson gsonParser = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		try {
			Billboard billboard = gsonParser.fromJson(pJsonBillboard.toString(), Billboard.class);
			if(billboard != null) {
				List<Movie> listMovies = new ArrayList<>();
				JSONObject jsonMovies = pJsonBillboard.getJSONObject("movies");

				int movieSize = billboard.getOrder().size();
				for(int iMovie = 0; iMovie < movieSize; iMovie++) {
					// Each order key must exist in "movies". A missing key throws, and the whole
					// parse returns null instead of skipping that one movie.
					JSONObject jsonMovie = jsonMovies.getJSONObject(billboard.getOrder().get(iMovie));
					Movie movie = gsonParser.fromJson(jsonMovie.toString(), Movie.class);

					if(movie != null) {
						listMovies.add(movie);
					}
				}
				// Keeps the raw movies object next to the parsed list.
				billboard.setMoviesJson(jsonMovies);
				billboard.setMovies(listMovies);
				return billboard;
			} else {
				return null;
			}
		} catch(Exception except) {
			except.printStackTrace();
			return null;
		}
	}

}
