/*
 * Looks up one city in the cached cities JSON, whose top-level keys are city IDs, and maps that
 * entry to a City with a plain Gson. A missing cache, an unknown ID or bad JSON each yield null.
 */
package com.brisalin.content.dao;

import android.content.Context;

import com.brisalin.content.bean.City;
import com.brisalin.manager.PreferencesManager;
import com.google.gson.Gson;

import org.json.JSONObject;

public class CityDao {

	public City getCity(final Context context, final String id) {
		String jsonCities = PreferencesManager.getData("cities_entities");
		JSONObject city = null;

		try {
			JSONObject cities = new JSONObject(jsonCities);
			city = cities.getJSONObject(id);
			Gson gson = new Gson();
			return gson.fromJson(city.toString(), City.class);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
