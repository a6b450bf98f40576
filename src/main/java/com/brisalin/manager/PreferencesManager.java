/*
 * Keeps the app's persistent settings in one private SharedPreferences file named by PREFERENCES:
 * signed-in user fields, the chosen country, region and city, push notification switches,
 * counters, and several JSON documents stored as strings. Every method is static and opens that
 * file through the Context captured by init, so init must run before any other call. Each write
 * goes through an Editor and ends with commit, which writes synchronously on the calling thread.
 * JSON values such as favorite theaters, theater selection counts and theater ratings are read
 * whole, parsed, changed and written back whole. Push switch changes are stored locally first and
 * then sent through UserController with the token, registration id and country read from the same
 * file.
 */
package com.brisalin.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brisalin.R;
import com.brisalin.user.UserController;
import com.brisalin.user.bean.UbigeoBean;
import com.brisalin.user.bean.User;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.movil.Configuracion;

/**
 * Has no instance state; the only mutable field is the static context, and all key constants below
 * name entries in the same file.
 */
public class PreferencesManager {

	/**
	 * Key of the device registration id, written by storeRegistrationId and read by
	 * getRegistrationId.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Key of the versionCode saved with the registration id; getRegistrationId compares it with
	 * the running version.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	public static final String TAG_INIT = "init";
    /**
     * Name of the preferences file that every method opens in private mode, including
     * getGCMPreferences.
     */
    public static final String PREFERENCES = "shPrfPapaya";
	public static final String TAG_COUNTRY_PROMO = "countryPromo";
    public static final String TAG_LOCATION_ID = "location_id";
    public static final String TAG_CURRENT_CITY = "ciudad";
    /**
     * Region id key; getCurrentLocationId uses it only when no city id is stored, while
     * thereUserBrisalin checks it before the city id.
     */
    public static final String TAG_REGION_ID = "current_ubigeo";
    public static final String TAG_REGION_NAME = "region_name";
    public static final String TAG_CITY_ID = "city_id";
    public static final String TAG_CITY_NAME = "city_name";
    public static final String TAG_CURRENT_COUNTRY = "codpais";
    public static final String TAG_CURRENT_COUNTRY_NAME = "current_country_name";
    public static final String TAG_ID_SOCIAL = "idFacebook";
    /**
     * TAG_ACCESS_TOKEN and TAG_TOKEN_USER hold the same key string, so setToken, saveUser, logout
     * and removeAllOfSession all touch one stored entry.
     */
    public static final String TAG_ACCESS_TOKEN = "token";
    public static final String TAG_TYPE_SOCIAL = "type_social";
    public static final String TAG_USER_STATUS = "user_status";
    public static final String TAG_USER_PLATINIUM = "user_platinium";
    public static final String TAG_USER_EMAIL = "user_email";
    /**
     * Same key string as TAG_USER_ID, so setIdUser, saveUser and both session clearing methods
     * share this entry.
     */
    public static final String TAG_ID_USER = "userId";
    public static final String TAG_EMAIL_USER = "correo";
    public static final String TAG_FIRSTNAME_USER = "name";
    public static final String TAG_LASTNAME_USER = "lastname";
    public static final String TAG_URL_PROFILE = "urlProfile";
    public static final String TAG_URL_COVER = "urlcover";
    public static final String TAG_TOKEN_USER = "token";
    public static final String TAG_THEATERS_SELECTED = "theaters_selected";
    public static final String TAG_PROMOTIONS = "promotions_entities";
    public static final String TAG_THEATERS = "theaters_entities";
    public static final String TAG_THEATER_CHAINS = "theater_chains_entities";
    public static final String TAG_COMING_SOON = "coming_soon_entity";
    public static final String TAG_MOVIES = "movies";
    public static final String TAG_CHAIN = "chain_entity";
    public static final String TAG_CUSTOM_DESIGN = "customDesign";
    public static final String TAG_THEATER = "theater_entitie";
    public static final String TAG_PUSH_PERSONAL = "push_personal";
    public static final String TAG_PUSH_MARKETING = "push_marketing";
    public static final String TAG_PUSH_CRITICO = "push_critico";
    public static final String TAG_COUNTRIES = "countries_entities";
    public static final String TAG_REGIONS = "regions_entities";
    public static final String TAG_CITIES = "cities_entities";
    public static final String TAG_VIDEO = "video";
    public static final String TAG_MOVIES_RATINGS = "moviesRatings";
    public static final String TAG_MOVIES_PREMIERE = "moviesPremiere";
    public static final String TAG_MOVIES_PREORDER = "moviesPreOrder";
    public static final String TAG_THEATER_REVIEW = "theater review";
    public static final String TAG_OLD_BALANCE = "oldBalance";
    public static final String TAG_RELOAD_ACTIVITY = "reloadActivity";
    public static final String TAG_USER_FIRST_NAME = "user_first_name";
    public static final String TAG_USER_LAST_NAME = "user_last_name";
    public static final String TAG_LAST_LATITUDE = "latitude";
    public static final String TAG_LAST_LONGITUDE = "longitude";
    public static final String TAG_DONT_SHOW_AGAIN = "dontshowagain";
    public static final String TAG_USER_ID = "userId";
    public static final String TAG_USER_GENDER = "user_gender";
    public static final String TAG_AFTER_UPDATE = "afterUpdate";
    public static final String TAG_CITY_UPDATE = "city_update";
    public static final String TAG_COUNT_PURCHASES = "count_purchases";
    public static final String TAG_FILTER_OPTIONS = "filterOptions";
    public static final String TAG_LAST_DAY_OF_YEAR = "last_day_of_year";
    public static final String TAG_FIRST_SESSION_AFTER_UPDATE = "first_session_after";
    public static final String TAG_BILLBOARD = "billboard_entity";
    public static final String TAG_LAST_OPTION = "last_option";
    public static final String TAG_LAST_FETCH_BILLBOARD = "lastFetchBillboard";
    public static final String TAG_RATER_SHOWED_BY_FIRST_PURCHASE= "rater_showed_fp";
    public static final String TAG_TICKETS = "tickets_entities";
    public static final String TAG_USER_PHONE = "user_phone";
    public static final String TAG_TIME_STAMP_DIFF = "timestamp_diff";
    public static final String TAG_BASE_MOVIE_URL = "baseMovieUrl";
    /**
     * Key of the favorite theaters JSON object; only the methods below read or write it, since the
     * constant is private.
     */
    private static final String TAG_FAVORITE_THEATERS = "favorite_theaters";
 
    
	/**
	 * Log tag used by the registration id methods and isMoviePreOrder.
	 */
	static final String TAG = "PAPAYA";
	/**
	 * Set once by init and used by every method to open the preferences file; with no init call it
	 * stays null and any other method throws NullPointerException, except
	 * increaseCountOfPurchases, which catches it.
	 */
	private static Context context;

	/**
	 * Must be called before any other method in this class; a later call replaces the context that
	 * all following reads and writes use.
	 */
	public static void init(Context context_) {
		context = context_;
	}

	/**
	 * Writing null for a key removes that entry. Because TAG_ID_USER and TAG_TOKEN_USER equal
	 * TAG_USER_ID and TAG_ACCESS_TOKEN, this also removes the user id and token that isThereAUser
	 * checks, so it returns false afterwards, while the user_first_name, user_last_name,
	 * user_email and user_gender entries from saveUser stay stored.
	 */
	public static void removeAllOfSession() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putString(TAG_ID_USER, null);
		editor.putString(TAG_FIRSTNAME_USER, null);
		editor.putString(TAG_EMAIL_USER, null);
		editor.putString(TAG_LASTNAME_USER, null);
		editor.putString(TAG_TOKEN_USER, null);
		editor.putString(TAG_URL_PROFILE, null);
		editor.putString(TAG_URL_COVER, null);
		editor.putString(TAG_ID_SOCIAL, null);
		editor.putString(TAG_TYPE_SOCIAL, null);
		editor.putString(TAG_USER_PHONE, null);
		// Stored theater ratings go too, so the next setUserRatings starts from an empty JSON
		// object.
		editor.putString(TAG_THEATER_REVIEW, null);
		
		editor.commit();
	}
	
	/**
	 * Returns false and writes nothing when any of the six fields is null, so a partial user never
	 * leaves old and new fields mixed. The six keys written are exactly the ones isThereAUser
	 * requires, so after a true result isThereAUser returns true until one of them is cleared.
	 */
	public static boolean saveUser(User user) {
		if (user.getId() == null || user.getAccessToken() == null
				|| user.getFirstName() == null || user.getLastName() == null || user.getEmail() == null || user.getGender() == null) return false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putString(TAG_USER_ID, user.getId());
		editor.putString(TAG_ACCESS_TOKEN, user.getAccessToken());
		editor.putString(TAG_USER_FIRST_NAME, user.getFirstName());
		editor.putString(TAG_USER_LAST_NAME, user.getLastName());
		editor.putString(TAG_USER_EMAIL, user.getEmail());
		editor.putString(TAG_USER_GENDER, user.getGender());
		
		
		editor.commit();
		
		return true;
	}
	
	/**
	 * This method returns the current location in the following order: city_id ->
	 * current_ubigeo -> null
	 */
	public static String getCurrentLocationId() {
		// Both ids are read first and the city id wins when present. Example: city id "1501" with
		// region id "15" gives "1501"; no city id gives "15"; neither stored gives null.
		String id = getData(TAG_CITY_ID);
		String regionId = getData(TAG_REGION_ID);
		if (id == null) return regionId;
		
		return id;
	}
	
	/**
	 * Returns true only when all six entries written by saveUser are present, stopping at the
	 * first missing one; the local variable is reused for each lookup because only its nullness
	 * matters.
	 */
	public static boolean isThereAUser() {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		
		String id = sharedPreferences.getString(TAG_USER_ID, null);
		
		if (id == null) return false;
		
		id = sharedPreferences.getString(TAG_ACCESS_TOKEN, null);
		if (id == null) return false;
        id = sharedPreferences.getString(TAG_USER_FIRST_NAME, null);
        if (id == null) return false;
        id = sharedPreferences.getString(TAG_USER_LAST_NAME, null);
        if (id == null) return false;
        id = sharedPreferences.getString(TAG_USER_EMAIL, null);
        if (id == null) return false;
        id = sharedPreferences.getString(TAG_USER_GENDER, null);
        if (id == null) return false;
		
		return true;
	}
	
	/**
	 * Always returns a new User, never null; each missing entry becomes a null field, so
	 * isThereAUser tells whether the result is complete.
	 */
	public static User getUser() {
		User user = new User();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		
		user.setId(sharedPreferences.getString(TAG_USER_ID, null));
		user.setAccessToken(sharedPreferences.getString(TAG_ACCESS_TOKEN, null));
        user.setFirstName(sharedPreferences.getString(TAG_USER_FIRST_NAME, null));
        user.setLastName(sharedPreferences.getString(TAG_USER_LAST_NAME, null));
        user.setEmail(sharedPreferences.getString(TAG_USER_EMAIL, null));
        user.setGender(sharedPreferences.getString(TAG_USER_GENDER, null));
        
		return user;
	}
	
	/**
	 * Removes the six saveUser entries and the theater ratings; unlike removeAllOfSession it
	 * leaves profile and cover URLs, social id and type, phone and the "name", "lastname" and
	 * "correo" entries in place.
	 */
	public static void logout() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_USER_ID, null);
		editor.putString(TAG_ACCESS_TOKEN, null);
        editor.putString(TAG_USER_FIRST_NAME, null);
        editor.putString(TAG_USER_LAST_NAME, null);
        editor.putString(TAG_USER_EMAIL, null);
        editor.putString(TAG_USER_GENDER, null);
        editor.putString(TAG_THEATER_REVIEW, null);
		
		editor.commit();
	}
	
	/**
	 * Requires a location (region id, or city id when no region id is stored), a country code, an
	 * access token and a user id; unlike isThereAUser it does not check names, email or gender.
	 */
	public static boolean thereUserBrisalin() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		
		String id;
		// Verify user location
		id = sharedPreferences.getString(TAG_REGION_ID, null);
		// The city id is read only when no region id is stored; either one satisfies the location
		// check.
		if (id == null) {
			id  = sharedPreferences.getString(TAG_CITY_ID, null);
		}
		if (id == null) return false;
		
		id = sharedPreferences.getString(TAG_CURRENT_COUNTRY, null);
		if (id == null) {
			return false;
		}
		
		id = sharedPreferences.getString(TAG_ACCESS_TOKEN, null);
		if (id == null) return false;
		
		id = sharedPreferences.getString(TAG_USER_ID, null);
		if (id == null) return false;
		
		return true;
	}
	
	/**
	 * Writes the same "userId" entry that saveUser, isThereAUser and getUser use.
	 */
	public static void setIdUser(String id) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_USER_ID, id);
		
		editor.commit();
	}
	
	public static String getIdUser() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(TAG_USER_ID, null);
	}
	
	/**
	 * Uses the "correo" key, which is separate from the "user_email" entry written by saveUser and
	 * read by getUser.
	 */
	public static void setEmailUser(String email) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_EMAIL_USER, email);
		
		editor.commit();
	}
	
	public static String getEmailUser() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(TAG_EMAIL_USER, null);
	}

    /**
     * Phone is stored under its own key and removed by removeAllOfSession but not by logout.
     */
    public static void setPhoneUser(String phone) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_USER_PHONE, phone);

        editor.commit();
    }

    public static String getPhoneUser() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_USER_PHONE, null);
    }
	
	/**
	 * Uses the "name" key, which is separate from "user_first_name" written by saveUser.
	 */
	public static void setFirstName(String firstName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_FIRSTNAME_USER, firstName);
		
		editor.commit();
	}
	
	public static String getFirstName() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(TAG_FIRSTNAME_USER, null);
	}
	
	/**
	 * Uses the "lastname" key, which is separate from "user_last_name" written by saveUser.
	 */
	public static void setLastName(String lastName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_LASTNAME_USER, lastName);
		
		editor.commit();
	}
	
	public static String getLastName() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(TAG_LASTNAME_USER, null);
	}
	
	/**
	 * The code is lower-cased with the default locale before storing, so "AR" is saved as "ar"; a
	 * null code is stored as null, which removes the entry and makes getSavedLocation and
	 * thereUserBrisalin fail their country check.
	 */
	public static void setCurrentCountry(String codCountry) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_CURRENT_COUNTRY, codCountry != null ? codCountry.toLowerCase() : codCountry);
		
		editor.commit();
	}


    /**
     * Get the saved location
     */
    public static UbigeoBean getSavedLocation() {
        // Fills every field from its own key, with null for any that is missing.
        UbigeoBean bean = new UbigeoBean();

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);

        bean.setCountryId(sharedPreferences.getString(TAG_CURRENT_COUNTRY, null));
        bean.setCountryName(sharedPreferences
                .getString(TAG_CURRENT_COUNTRY_NAME, null));
        bean.setRegionId(sharedPreferences.getString(TAG_REGION_ID, null));
        bean.setRegionName(sharedPreferences.getString(TAG_REGION_NAME, null));
        bean.setCityId(sharedPreferences.getString(TAG_CITY_ID, null));
        bean.setCityName(sharedPreferences.getString(TAG_CITY_NAME, null));

        // Returns null unless a country id and at least one of region id or city id are stored;
        // names may still be null in a returned bean. Example: country "ar" with only a city id
        // passes, country alone does not.
        if (bean.getCountryId() == null
                || (bean.getRegionId() == null && bean.getCityId() == null)) {
            return null;
        }
        return bean;
    }
	
	/**
	 * @return the current country
	 */
	public static String getCurrentCountry() {
		// Returns the code in the form it was stored, which is lower case when written through
		// setCurrentCountry.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		
		return sharedPreferences.getString(TAG_CURRENT_COUNTRY, null);
	}
	
	/**
	 * Same "token" entry that removeAllOfSession clears through TAG_TOKEN_USER; sendPushStatus
	 * reads it through getToken.
	 */
	public static void setToken(String accessToken) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_ACCESS_TOKEN, accessToken);
		
		editor.commit();
	}
	
	public static String getToken() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		
		return sharedPreferences.getString(TAG_ACCESS_TOKEN, null);
	}
	
	/**
	 * Removed by removeAllOfSession but left by logout.
	 */
	public static void setUrlProfile(String urlProfile) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_URL_PROFILE, urlProfile);
		
		editor.commit();
	}
	
	public static String getUrlProfile() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		
		return sharedPreferences.getString(TAG_URL_PROFILE, null);
	}
	
	public static void setUrlCover(String urlCover) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_URL_COVER, urlCover);
		
		editor.commit();
	}
	
	public static String getUrlCover() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		
		return sharedPreferences.getString(TAG_URL_COVER, null);
	}
	
	/**
	 * The social id and type are removed by removeAllOfSession but left by logout.
	 */
	public static void setIdSocial(String idSocial) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_ID_SOCIAL, idSocial);
		
		editor.commit();
	}
	
	public static String getIdSocial() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(TAG_ID_SOCIAL, null); 
	}
	
	public static void setTypeSocial(String typeSocial) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_TYPE_SOCIAL, typeSocial);
		
		editor.commit();
	}
	
	public static String getTypeSocial() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(TAG_TYPE_SOCIAL, null);
	}
	
	/**
	 * Id and name are written in one commit so they stay paired; the id is what
	 * getCurrentLocationId, getSavedLocation and thereUserBrisalin read.
	 */
	public static void setRegion(String id, String name) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_REGION_ID, id);
		editor.putString(TAG_REGION_NAME, name);
		
		editor.commit();
	}
	
	/**
	 * Returns only the region name; the id is read through getData(TAG_REGION_ID) or
	 * getSavedLocation.
	 */
	public static String getRegion() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(TAG_REGION_NAME, null);
	}
	
	/**
	 * Id and name are committed together; the id takes precedence over the region id in
	 * getCurrentLocationId.
	 */
	public static void setCity(String id, String name) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_CITY_ID, id);
		editor.putString(TAG_CITY_NAME, name);
	
		editor.commit();
	}
	
	/**
	 * Returns only the city name, not its id.
	 */
	public static String getCity() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(TAG_CITY_NAME, null);
	}
	
	/**
	 * Feeds the country name field of getSavedLocation; the code itself is stored by
	 * setCurrentCountry.
	 */
	public static void setCountryName(String name) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_CURRENT_COUNTRY_NAME, name);
		
		editor.commit();
	}

	/**
	 * return the push status by id
	 */
	public static boolean getPushStatus(String id){
		// A switch that was never stored reads as true, so every push type reports enabled until
		// sendPushStatus writes false for it.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);

		return sharedPreferences.getBoolean(id, true);
	}

	/**
	 * Returns the data
	 */
	public static String getData(String tag) {
		// Returns null for a missing key; a key holding a non-string value, such as a flag written
		// by setData(tag, boolean), makes SharedPreferences throw ClassCastException.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);

		return sharedPreferences.getString(tag, null);
	}

    /**
     * Returns the data
     */
    public static String getString(String tag) {
        // Same lookup as getData(String), with null for a missing key.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);

        return sharedPreferences.getString(tag, null);
    }
	
	/**
	 * -1 means no day has been stored yet.
	 */
	public static int getDayOfYear() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(TAG_LAST_DAY_OF_YEAR, -1);
	}
	
	/**
	 * Gets an specific boolean value of the preferences
	 */
	public static boolean getData(String tag, boolean defaultValue) {
		// The default is returned only when the key is missing.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);

		return sharedPreferences.getBoolean(tag, defaultValue);
	}
	
	/**
	 * A null value removes the entry, so later getData calls return null.
	 */
	public static void setData(String tag, String val) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(tag, val);
		
		editor.commit();
	}
	
	/**
	 * Saves the long type on the preferences
	 */
	public static void setDataLong(String tag, Long time) {
		// The Long is unboxed for putLong, so a null argument throws NullPointerException before
		// anything is written.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(tag, time);
		
		editor.commit();
	}
	
	/**
	 * Overwrites the day read by getDayOfYear.
	 */
	public static void setDayOfYear(int day) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(TAG_LAST_DAY_OF_YEAR, day);
		
		editor.commit();
	}
	
	/**
	 * Save an specific boolean value of the preferences
	 */
	public static void setData(String tag, boolean val) {
		// Boolean counterpart of setData; getData(tag, default) and getPushStatus read values
		// written here.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(tag, val);
		
		editor.commit();
	}
	
	/**
	 * Gets the long type from the preferences
	 */
	public static long getLong(String tag) {
		// Returns 0 when nothing is stored, so an unset key reads the same as a stored zero.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(tag, 0L);
	}

	/**
	 * Stores under TAG_COUNTRY_PROMO whether any array entry equals the current country code,
	 * ignoring case, and returns that result. A null array returns false without writing, leaving
	 * any earlier flag in place. Example: ["PE","AR"] with stored "ar" gives true; with no stored
	 * country nothing matches and false is stored.
	 */
	public static boolean setCountryPromo(JSONArray countries) {
		String myCountry = PreferencesManager.getData(PreferencesManager.TAG_CURRENT_COUNTRY);

		if (countries == null) return false;
		boolean status = false;
		for (int i = 0; i < countries.length(); i++) {
			try {
				// An entry that getString rejects is skipped by the empty catch, and the loop goes
				// on after a match without changing the result.
				if (countries.getString(i).equalsIgnoreCase(myCountry)) {
					status = true;
				}
			} catch (JSONException e) {}
		}

		PreferencesManager.setData(PreferencesManager.TAG_COUNTRY_PROMO, status);
		return status;
	}

	/**
	 * Same matching as setCountryPromo, but a null array stores false, and an entry that getString
	 * rejects throws JSONException out of the method before any flag is written.
	 */
	public static void setFilterOptions(JSONArray countries) throws JSONException {
		String myCountry = PreferencesManager.getData(PreferencesManager.TAG_CURRENT_COUNTRY);
		if (countries == null) {
			PreferencesManager.setData(PreferencesManager.TAG_FILTER_OPTIONS, false);
			return;
		}
		boolean status = false;

		for (int i = 0; i < countries.length(); i++) {
			if (countries.getString(i).equalsIgnoreCase(myCountry)) {
				status = true;
			}
		}
		PreferencesManager.setData(PreferencesManager.TAG_FILTER_OPTIONS, status);
	}
	
	/**
	 * En el localstorage "theaters_selected" almacena id de cine y la cantidad de veces que se ha seleccionado.
	 */
	public static void incrementTheaterSelected(String theaterId, String theaterName) {
		// Keeps a per-theater selection counter in a JSON object keyed by theater id. Example:
		// {"12":2} becomes {"12":3} after selecting theater "12", and a new id "7" adds "7":1.
		// When the stored text is missing or does not parse, counting restarts from an empty
		// object that replaces it.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		JSONObject json = getTheatersSelected();
		if  (json == null) {
			json = new JSONObject();
		}
		
		try {
			int contador = 0;
			if (json.has(theaterId)) {
				contador = json.getInt(theaterId);
			}
			contador++;
			json.put(theaterId, contador);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		editor.putString(TAG_THEATERS_SELECTED, json.toString());
		editor.commit();
	}
	
	/**
	 * Returns null when nothing is stored or the stored text is not a JSON object;
	 * incrementTheaterSelected treats both as an empty map.
	 */
	public static JSONObject getTheatersSelected() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		

		String theatersStr = sharedPreferences.getString(TAG_THEATERS_SELECTED, null);
		if (theatersStr == null) return null;
		JSONObject json = null;
		try {
			json = new JSONObject( theatersStr );
		} catch (JSONException e) { return null;}
		
		return json;
	}

	/**
	 * Returns null when nothing is stored under TAG_PROMOTIONS or the text is not a JSON object.
	 */
	public static JSONObject getPromotions() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);


		String promoStr = sharedPreferences.getString(TAG_PROMOTIONS, null);
		if (promoStr == null) return null;
		JSONObject json = null;
		try {
			json = new JSONObject( promoStr );
		} catch (JSONException e) { return null;}

		return json;
	}

    /**
     * Gets the favorite theaters
     */
	public static JSONObject getFavoriteTheaters() {
		// The favorites object is keyed by theater id, each value holding id, isFavorite, name and
		// city as built by addTheaterFavorite; null means absent or unreadable.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		try {
			String theaters = sharedPreferences.getString(TAG_FAVORITE_THEATERS, null);

			if (theaters == null)
				return null;
			return new JSONObject(theaters);
		} catch (JSONException e) {
			return null;
		}
	}

	public static boolean addTheaterFavorite(String theaterId, String name, boolean isFav) {
		 // Passes a null city; org.json's put with a null value leaves the key out, so the stored
		 // entry has no city field.
		 return addTheaterFavorite(theaterId, name, null, isFav);
	}
	
	/**
	 * Adds a theater to the favorites theaters
	 */
	public static boolean addTheaterFavorite(String theaterId, String name, String city, boolean isFav) {
		// Read, change, write of the whole favorites object: the entry for theaterId is replaced,
		// not merged, so marking a theater as not favorite keeps it with isFavorite false. Stored
		// text that does not parse is replaced by a fresh object holding only this theater.
		// Returns false without writing when building the entry throws.
		JSONObject theaters = getFavoriteTheaters();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (theaters == null) {
			theaters = new JSONObject();
		}

		try {
			JSONObject theaterObj = new JSONObject();
			theaterObj.put("id", theaterId);
			theaterObj.put("isFavorite", isFav);
			theaterObj.put("name", name);
			theaterObj.put("city", city);

			theaters.put(theaterId, theaterObj);

			// Update favorite theaters
			editor.putString(TAG_FAVORITE_THEATERS, theaters.toString());
			editor.commit();
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sets the favorites theaters
	 */
	public static void setTheatersFavorites(JSONObject theaters) {
		// Replaces the whole favorites object; theaters must be non-null because toString is
		// called on it.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_FAVORITE_THEATERS, theaters.toString());
		editor.commit();
	}

	/**
	 * Updates the push status
	 */
	public static void updatePushStatus(boolean personal, boolean critical, boolean marketing){
		// Handles the three switches in a fixed order, each storing its own value and sending its
		// own request; each request path comes from a string resource appended to the fixed base
		// URL.
		String baseUrl = "https://rest.tickets-api.example/";
		sendPushStatus(TAG_PUSH_PERSONAL, baseUrl + context.getString(R.string.url_push_personal), personal);
		sendPushStatus(TAG_PUSH_CRITICO, baseUrl + context.getString(R.string.url_push_critical), critical);
		sendPushStatus(TAG_PUSH_MARKETING, baseUrl + context.getString(R.string.url_push_marketing), marketing);
	}

	/**
	 * Send the respective push status by id
	 */
	public static void sendPushStatus(final String id, String url, final boolean status) {

		// The local flag is committed before the request is made, so getPushStatus already
		// reflects the new choice when the request starts.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(id, status);
		editor.commit();

		// Sends the token, the registration id (empty when absent or saved under another version),
		// the country code lower-cased with the default locale or null when none is stored, and
		// "1" or "0" for the switch.
		UserController.getInstance().sendPushStatus(
                context,
                url,
                getToken(),
                getRegistrationId(),
                getCurrentCountry() == null ? null : getCurrentCountry().toLowerCase(Locale.getDefault()),
                (status ? "1" : "0"),
                Configuracion.getHeaderBean(context));

	}


	/**
	 * Gets the registration id from the GCM preferences
	 */
	public static String getRegistrationId(){
		// Returns an empty string, never null, both when no id is stored and when it was stored
		// under a different versionCode.
		SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.equals("")) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// A registration id saved under another app version is not returned
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Save in gcm preferences the unique number of the device
	 */
	public static void storeRegistrationId(String regId) {
		// Saves the id and the running versionCode in one commit so getRegistrationId can tell
		// when the app has been updated since registration.
		SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Gets the access to the shared preferences
	 */
	public static SharedPreferences getGCMPreferences( ) {
		// Returns the same file every other method uses, so registration data sits alongside the
		// user and location entries.
		return context.getSharedPreferences(
				PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Gets the versions of the application
	 */
	private static int getAppVersion() {
		// Looks up the installed package's own versionCode; the NameNotFoundException is rethrown
		// as an unchecked RuntimeException, which reaches callers of getRegistrationId and
		// storeRegistrationId.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Linear scan of the stored id array; entries that are not integers are logged and skipped.
	 * Example: stored "[101,205]" with id 205 gives true, with id 300 gives false.
	 */
	public static boolean isMoviePreOrder(int id) {
		JSONArray moviesPreOrder = getMoviesPreOrder();
		for (int i = 0; i < moviesPreOrder.length(); i++) {
			try {
				if (moviesPreOrder.getInt(i) == id) return true;
			} catch (JSONException e) {
				Log.e(TAG, "e-> " + e.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * A missing key defaults to "[]" and unreadable text gives an empty array, so the result is
	 * never null and isMoviePreOrder can loop over it directly.
	 */
	public static JSONArray getMoviesPreOrder() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		JSONArray moviesPreOrder;
		try {
			moviesPreOrder = new JSONArray(sharedPreferences.getString(TAG_MOVIES_PREORDER, "[]"));
		} catch (JSONException e) {
			moviesPreOrder = new JSONArray();
		}
		return moviesPreOrder;
	}
	
	/**
	 * Stores the option as given; a null value removes it, so getLastOption then returns null.
	 */
	public static void setLasOption(String option) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_LAST_OPTION, option);
		editor.commit();
	}
	
	public static String getLastOption() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(TAG_LAST_OPTION, null);
	}
	
	/**
	 * The ratings are stored as an opaque string and getMoviesRatings returns it unchanged, or
	 * null when missing.
	 */
	public static void setMoviesRatings(String moviesRatings) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PreferencesManager.TAG_MOVIES_RATINGS, moviesRatings);
		editor.commit();
	}
	
	public static String getMoviesRatings() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(PreferencesManager.TAG_MOVIES_RATINGS, null);
	}
	
	/**
	 * Adds or replaces the ratings object for one theater inside an object keyed by theater id,
	 * then writes the whole object back. Example: stored {"3":{...}} with idTheater "8" gives an
	 * object with keys "3" and "8". Stored text that does not parse throws JSONException before
	 * anything is written.
	 */
	public static void setUserRatings(String idTheater, JSONObject userRatings) throws JSONException {

		
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		JSONObject theaterRatings;
		// The raw entry is checked for presence here, then read again through getUserRatings for
		// parsing.
		if (sharedPreferences.getString(TAG_THEATER_REVIEW, null) == null) {
			theaterRatings = new JSONObject();
		} else {
			theaterRatings = new JSONObject(getUserRatings());
		}
		
		theaterRatings.put(idTheater, userRatings);
		
		editor.putString(TAG_THEATER_REVIEW, theaterRatings.toString());
		editor.commit();
	}
	
	public static String getUserRatings() throws JSONException {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(TAG_THEATER_REVIEW, null);
	}
	
	/**
	 * Stored as a string; getOldBalance returns null when it was never set.
	 */
	public static void setOldBalance(String oldBalance) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_OLD_BALANCE, oldBalance);
		editor.commit();
	}
	
	public static String getOldBalance() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(TAG_OLD_BALANCE, null);
	}
	
	/**
	 * Returns true only when the theater has an entry whose isFavorite is true; no favorites, no
	 * entry, a missing field or unreadable data all give false.
	 */
	public static boolean isFavoritedTheater(String idTheater) {
		JSONObject favoriteTheaters = PreferencesManager.getFavoriteTheaters();
		if (favoriteTheaters == null) return false;
		try {
			if (favoriteTheaters != null && favoriteTheaters.has(idTheater)) {
				return favoriteTheaters.getJSONObject(idTheater).getBoolean("isFavorite");
			}
		} catch (JSONException e) {
			return false;
		} 
		return false;
	}
	
	/**
	 * Reads false when the flag was never stored.
	 */
	public static boolean getFirstTimeAfterUpdate() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(TAG_AFTER_UPDATE, false);
	}
	
	/**
	 * Reads true when the flag was never stored.
	 */
	public static boolean getReloadActivity() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(TAG_RELOAD_ACTIVITY, true);
	}

	/**
	 * Read, increment, write of the purchase counter starting from 0; any exception, including one
	 * from a missing context, is swallowed and the count stays unchanged.
	 */
	public static void increaseCountOfPurchases() {

		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
                    PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(TAG_COUNT_PURCHASES, (sharedPreferences.getInt(TAG_COUNT_PURCHASES, 0) + 1));
			editor.commit();
		}
		catch(Exception e){
		}
	}
	
	/**
	 * The time is kept as a string and returned unchanged by getLastFetchBillboard, or null when
	 * never set.
	 */
	public static void setLastFetchBillboard(String time) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCES, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_LAST_FETCH_BILLBOARD, time);
		editor.commit();
	}
	
	public static String getLastFetchBillboard() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCES, Context.MODE_PRIVATE);
		
		return sharedPreferences.getString(TAG_LAST_FETCH_BILLBOARD, null);
	}
	
	/**
	 * Reads false when the flag was never stored.
	 */
	public static boolean getCustomDesign() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCES, Context.MODE_PRIVATE);
		
		return sharedPreferences.getBoolean(TAG_CUSTOM_DESIGN, false);
	}
	
	/**
	 * Overwrites the stored count with the value given; it does not add to it.
	 */
	public static void setVideoShownTimes(int values) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferencesManager.PREFERENCES, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(PreferencesManager.TAG_VIDEO, values);
		editor.commit();
	}
	
	/**
	 * Reads 0 when no count has been stored.
	 */
	public static int getVideoShownTimes() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferencesManager.PREFERENCES, Context.MODE_PRIVATE);
		
		return sharedPreferences.getInt(PreferencesManager.TAG_VIDEO, 0);
	}
}
