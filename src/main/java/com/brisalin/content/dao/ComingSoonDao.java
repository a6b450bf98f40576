/*
 * Caches a coming-soon JSON document under one preference key, but only after it parses into a
 * ComingSoon, and can read it back as JSON. parseComingSoon maps the exposed fields with Gson and
 * then attaches the raw "movies" object. An input lacking "movies" therefore fails to parse and is
 * never stored. Failures are logged and become null.
 */
package com.brisalin.content.dao;

import android.content.Context;

import com.brisalin.content.bean.ComingSoon;
import com.brisalin.manager.PreferencesManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ComingSoonDao {

	private static ComingSoonDao comingSoonDao;

	public static ComingSoonDao getInstance() {
		if(comingSoonDao == null) {
			comingSoonDao = new ComingSoonDao();
		}

		return comingSoonDao;
	}

	public ComingSoon saveAll(final Context pContext, final JSONObject pJsonComingSoon) {
		if(pJsonComingSoon == null) {
			return null;
		}

		try {
			// Parsing before storing keeps unparsable JSON out of the cache, and the parsed bean
			// is what the caller receives.
			ComingSoon parsedComingSoon = parseComingSoon(pJsonComingSoon);
			if(parsedComingSoon == null) {
				return null;
			}

			PreferencesManager.setData("coming_soon_entity", pJsonComingSoon.toString());
			return parsedComingSoon;
		} catch(Exception except) {
			except.printStackTrace();
			return null;
		}
	}

	public JSONObject getJSONComingSoon(final Context pContext) {
		String strJsonComingSoon = PreferencesManager.getData("coming_soon_entity");

		if(strJsonComingSoon == null) {
			return null;
		}

		try {
			return new JSONObject(strJsonComingSoon);
		} catch(JSONException except) {
			except.printStackTrace();
			return null;
		}
	}

	public ComingSoon parseComingSoon(JSONObject pJsonComingSoon) {
		if(pJsonComingSoon == null) {
			return null;
		}

		Gson gsonParser = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		try {
			ComingSoon comingSoon = gsonParser.fromJson(pJsonComingSoon.toString(), ComingSoon.class);
			// A missing "movies" key throws here, so the method returns null.
			comingSoon.setMovies(pJsonComingSoon.getJSONObject("movies"));
			return comingSoon;
		} catch(Exception except) {
			except.printStackTrace();
			return null;
		}
	}

}
