/*
 * Keeps the theater catalogue as one JSON string in PreferencesManager under "theaters_entities"
 * and turns it, or a freshly fetched response, into Theater beans and display cards. A payload
 * holds "theatersOrder", an array of theater ids giving display order, and "theaters", a map from
 * id to theater object, plus optional "chains", "chainsOrder", "currencies" and "times". saveAll
 * and saveAsJson write the store, and the readers re-parse it on every call, so no parsed state is
 * kept between calls. getTheatersCards builds TheaterCard lists that the quickSort helpers,
 * getFavoriteTheaters, getClosestTheaters and getChainTheaters then reorder, filter or group.
 */
package com.brisalin.content.dao;

import android.content.Context;
import android.location.Location;

import com.brisalin.content.bean.MovieTime;
import com.brisalin.content.bean.Theater;
import com.brisalin.content.bean.TheaterCard;
import com.brisalin.content.bean.TheaterChainCard;
import com.brisalin.content.bean.TheaterChildChainCard;
import com.brisalin.manager.PreferencesManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.common.FlavorConstants;
import pe.jalvedex.common.util.FandangoUtil;

public class TheaterDao {

    /**
     * Shared instance set up by getInstance; it carries no state of its own, since every method
     * works from its arguments or the preferences store.
     */
    public static TheaterDao theaterdao;
    /**
     * Upper bound on how many leading cards getClosestTheaters returns.
     */
    public static final int QUANTITY_CLOSE_THEATERS = 5;

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static TheaterDao getInstance() {
        if (theaterdao == null) {
            theaterdao = new TheaterDao();
            return theaterdao;
        } else {
            return theaterdao;
        }
    }

    /**
     * Parses the stored payload in theatersOrder order; an absent or malformed store ends in the
     * catch and yields null rather than an empty list.
     */
    public List<Theater> getAll(Context context) {
        try {
            String jsonStr = PreferencesManager.getData("theaters_entities");
            JSONObject json = new JSONObject(jsonStr);
            return parseJsonTheaters(json);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;

        }
    }

    /**
     * Returns only the id-to-theater map of the stored payload, or null when the store is empty,
     * cannot be parsed or has no "theaters" key.
     */
    public static JSONObject getTheaters(Context context) {
        try {
            String theatersEntities = PreferencesManager.getData("theaters_entities");
            JSONObject theatersEntitiesJson = new JSONObject(theatersEntities);
            return theatersEntitiesJson.getJSONObject("theaters");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getAll but keeps only theaters of the given city; parseJsonTheatersByCity holds the
     * matching rule.
     */
    public List<Theater> getAllByCity(Context context, String cityId) {
        try {
            String jsonStr = PreferencesManager.getData("theaters_entities");
            JSONObject json = new JSONObject(jsonStr);
            return parseJsonTheatersByCity(json, cityId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies only the recognised keys into a new object, so other parts of the response, such as
     * "times", are never persisted.
     */
    public List<Theater> saveAll(Context context, JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // Without both keys nothing is stored and null is returned.
            if (json.has("theatersOrder") && json.has("theaters")) {
                JSONObject jsonobjResult = new JSONObject();
                jsonobjResult.put("theatersOrder",
                        json.getJSONArray("theatersOrder"));
                jsonobjResult.put("theaters",
                        json.getJSONObject("theaters"));
                // getJSONObject throws when "currencies" is missing, so such a payload lands in
                // the catch and is not saved.
                jsonobjResult.put("currencies",
                        json.getJSONObject("currencies"));
                // Chains are optional: they are copied only when both the order array and the map
                // are present.
                if (json.has("chainsOrder") && json.has("chains")) {
                    jsonobjResult.put("chainsOrder",
                            json.getJSONArray("chainsOrder"));
                    jsonobjResult.put("chains",
                            json.getJSONObject("chains"));
                }
                // Parsing before writing means the store is replaced only when the payload yields
                // at least one theater; an empty list is still returned, but the previous store is
                // kept.
                List<Theater> listTheaters = parseJsonTheaters(jsonobjResult);
                if (listTheaters != null && listTheaters.size() > 0) {
                    PreferencesManager.setData("theaters_entities", jsonobjResult.toString());
                }
                return listTheaters;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void deleteAll(Context context) {
        PreferencesManager.setData("theaters_entities", null);
    }

    /**
     * Unlike saveAll, this stores the whole object as given, extra keys included, and only checks
     * that the two required keys exist; the theaters are not parsed first.
     */
    public boolean saveAsJson(Context context, JSONObject json) {
        if (json != null && json.has("theatersOrder") && json.has("theaters")) {
            PreferencesManager.setData("theaters_entities", json.toString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the raw stored payload; any failure returns null without printing a stack trace.
     */
    public static JSONObject getAsJson(Context context) {
        try {
            String jsonStr = PreferencesManager.getData("theaters_entities");
            return new JSONObject(jsonStr);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Deserialises each theater with Gson in the order of theatersOrder, so the list follows
     * display order, not the key order of the map.
     */
    public static List<Theater> parseJsonTheaters(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            List<Theater> theaters = new ArrayList<>();
            // A single id in theatersOrder with no entry in "theaters" throws, and the whole
            // result becomes null rather than a partial list.
            JSONArray theatersOrder = json.getJSONArray("theatersOrder");
            JSONObject theatersJson = json.getJSONObject("theaters");
            int quantityOfTheaters = theatersOrder.length();
            Gson gson = new Gson();
            String theaterId;
            Theater theater;
            for (int i = 0; i < quantityOfTheaters; i++) {
                theaterId = theatersOrder.getString(i);
                theater = gson.fromJson(theatersJson.getJSONObject(theaterId).toString(), Theater.class);
                theaters.add(theater);
            }
            return theaters;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Filters while walking theatersOrder, so the matching theaters keep display order.
     */
    public List<Theater> parseJsonTheatersByCity(JSONObject json, String cityId) {
        List<Theater> theaters = new ArrayList<>();
        try {
            JSONArray theatersOrder = json.getJSONArray("theatersOrder");
            JSONObject theatersJson = json.getJSONObject("theaters");
            int quantityOfTheaters = theatersOrder.length();
            Gson gson = new Gson();
            String theaterId;
            Theater theater;
            for (int i = 0; i < quantityOfTheaters; i++) {
                theaterId = theatersOrder.getString(i);
                JSONObject jsonobjTheaterPos = theatersJson.getJSONObject(theaterId);
                // The city match ignores case. A theater whose cityId is missing or JSON null
                // never matches, and a null cityId matches nothing, giving an empty list.
                if (cityId != null && jsonobjTheaterPos.has("cityId")
                        && !jsonobjTheaterPos.isNull("cityId")
                        && jsonobjTheaterPos.getString("cityId").equalsIgnoreCase(cityId)) {
                    theater = gson.fromJson(jsonobjTheaterPos.toString(), Theater.class);
                    theaters.add(theater);
                }
            }
            return theaters;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @param context This is the Context of the application. Use getApplicationContext() from an
     *                activity to get this value.
     * @return Returns the stored theaters JSONObject, or null if there is none.<br /><br />
     *         <strong>Keys</strong>:<br />
     *         <ul>
     *             <li>theatersOrder</li>
     *             <li>theaters</li>
     *             <li>chainsOrder</li>
     *             <li>chains</li>
     *             <li>currencies</li>
     *         </ul>
     */
    public JSONObject getJSONTheaters(Context context) {
        // Returns null at once when nothing is stored, before any parse; a parse failure also
        // returns null.
        try {
            String jsonStr = PreferencesManager.getData("theaters_entities");
            if (jsonStr == null) {
                return null;
            }
            return new JSONObject(jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the given theater-chains JSONObject.
     *
     * @return Returns the given JSONObject, or null if it was null or could not be stored.
     */
    public JSONObject saveJSONTheaterChains(Context context, JSONObject theaterChainJSON) {
        if (theaterChainJSON == null) {
            return null;
        }
        try {
            // Kept under its own key, apart from the filtered catalogue that saveAll writes.
            PreferencesManager.setData("theater_chains_entities",
                    theaterChainJSON.toString());
            return theaterChainJSON;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * @return Returns the stored theater-chains JSONObject, or null if there is none.
     */
    public JSONObject getJSONTheaterChains(Context context) {
        try {
            // Mirrors getJSONTheaters for the chains key, returning null when nothing is stored.
            String jsonStr = PreferencesManager.getData("theater_chains_entities");
            if (jsonStr == null) {
                return null;
            }
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes a region response holding both theaters and chains. It stores the response twice, raw
     * under the chains key and filtered through saveAll under the catalogue key. It then builds
     * one TheaterChainCard per id in chainsOrder.
     */
    public List<TheaterChainCard> parseJsonTheatersChainByRegion(Context context,
                                                                 JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        saveJSONTheaterChains(context, jsonObj);
        // saveAll returns null when theatersOrder, theaters or currencies is missing; the
        // theaters.size() call below then throws, and the catch returns null.
        List<Theater> theaters = saveAll(context, jsonObj);
        List<TheaterChainCard> theaterChainCards = new ArrayList<>();
        try {
            JSONArray chainsOrder = jsonObj.getJSONArray("chainsOrder");
            for (int i = 0; i < chainsOrder.length(); i++) {
                TheaterChainCard theaterChainCard = new TheaterChainCard();
                // A chain listed in chainsOrder but absent from "chains", or one lacking id or
                // name, throws and voids the whole result.
                JSONObject chains = jsonObj.getJSONObject("chains");
                JSONObject chainItem = chains.getJSONObject(chainsOrder.getString(i));
                JSONObject mapLocatorImage = null;
                // A chain may carry a null mapLocatorImage; its card then gets no map locator URL.
                if (!chainItem.isNull("mapLocatorImage")) {
                    mapLocatorImage = chainItem.getJSONObject("mapLocatorImage");
                }
                theaterChainCard.setId(chainItem.getString("id"));
                theaterChainCard.setName(chainItem.getString("name"));
                if (mapLocatorImage != null) {
                    theaterChainCard.setMapLocatorImage(mapLocatorImage.getString("url"));
                }
                List<TheaterChildChainCard> listTheaterChild = new ArrayList<>();
                // Every chain scans every theater, so the child cards keep theatersOrder order. A
                // theater whose chain id matches no chain ends up in no card.
                for (int j = 0; j < theaters.size(); j++) {
                    if (theaterChainCard.getId()
                            .equals(theaters.get(j).getMovieTheaterChainId())) {
                        TheaterChildChainCard theaterChild = new TheaterChildChainCard();
                        theaterChild.setId(theaters.get(j).getId());
                        theaterChild.setName(theaters.get(j).getName());
                        theaterChild.setLatitude(theaters.get(j).getLatitude());
                        theaterChild.setLongitude(theaters.get(j).getLongitude());
                        theaterChild.setIconImage(theaters.get(j).getIconImage());
                        listTheaterChild.add(theaterChild);
                    }
                }
                theaterChainCard.setTheaterChildChainCards(listTheaterChild);
                theaterChainCards.add(theaterChainCard);
            }
            return theaterChainCards;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one card per id in theatersOrder from a response that must contain theatersOrder,
     * theaters and chains; a missing required key throws to the caller. The returned list puts
     * favorites first, then the others.
     */
    public static List<TheaterCard> getTheatersCards(Context context, JSONObject theatersJSONObject, JSONObject favoritesJSONObject, Location userLocation, String formatDate, String formatTimeMovie, boolean getDistance) throws Exception {

        List<TheaterCard> withFavorites = new ArrayList<>();

        JSONArray theaterOrderJSON = theatersJSONObject.getJSONArray("theatersOrder");
        JSONObject theaterJSON = theatersJSONObject.getJSONObject("theaters");
        JSONObject theatersChainJSON = theatersJSONObject.getJSONObject("chains");

        JSONArray moviesTimesArray = null;

        // "times" is optional; when it is absent, no card gets showtimes.
        if (theatersJSONObject.has("times") && theatersJSONObject.getJSONArray("times") != null) {
            moviesTimesArray = theatersJSONObject.getJSONArray("times");
        }

        // Currency symbols come from the response when present, otherwise from the stored
        // catalogue; with neither, every card gets an empty symbol.
        JSONObject currenciesJSONObject = null;
        if (theatersJSONObject.has("currencies") && !theatersJSONObject.isNull("currencies")) {
            currenciesJSONObject = theatersJSONObject.getJSONObject("currencies");
        } else {
            String jsonStr = PreferencesManager.getData("theaters_entities");
            if (jsonStr != null) {
                JSONObject json = new JSONObject(jsonStr);
                if (json.has("currencies") && !json.isNull("currencies")) {
                    currenciesJSONObject = json.getJSONObject("currencies");
                }
            }
        }

        // Promotions come from PromotionDao's stored data; a card gets promotions only when both
        // "byTheater" and "promotions" are present.
        PromotionDao.getInstance();
        JSONObject promotionJSON = PromotionDao.getAsJson(context);
        JSONObject promosByTheaterJSONObject = null;
        JSONObject promotionsJSONObject = null;

        if (promotionJSON != null) {
            if (!promotionJSON.isNull("byTheater")) {
                promosByTheaterJSONObject = promotionJSON.getJSONObject("byTheater");
            }
            if (!promotionJSON.isNull("promotions")) {
                promotionsJSONObject = promotionJSON.getJSONObject("promotions");
            }
        }

        List<TheaterCard> withoutFavorites = new ArrayList<>();

        int quantityOfTheaters = theaterOrderJSON.length();
        for (int i = 0; i < quantityOfTheaters; i++) {
            final String theaterId = theaterOrderJSON.getString(i);
            JSONObject theaterJson = theaterJSON.getJSONObject(theaterId);
            List<String> listOrderModes;

            TheaterCard theaterCard = new TheaterCard();

            theaterCard.id = theaterJson.getString("id");
            theaterCard.name = theaterJson.getString("name");
            theaterCard.address = theaterJson.getString("address");
            theaterCard.cityId = theaterJson.getString("cityId");
            theaterCard.sellingEnabled = theaterJson.getBoolean("sellingEnabled");
            theaterCard.movieTheaterChainId = theaterJson.getString("movieTheaterChainId");
            // The theater's chain id must exist in "chains", or getJSONObject throws and the whole
            // call fails.
            theaterCard.chainName = theatersChainJSON.getJSONObject(theaterCard.movieTheaterChainId).getString("name");
            theaterCard.currencyId = theaterJson.getString("currencyId");
            String currencySymbol = "";
            if (currenciesJSONObject != null && currenciesJSONObject.has(theaterCard.currencyId))
                currencySymbol = currenciesJSONObject.getJSONObject(theaterCard.currencyId).getString("symbol");
            theaterCard.currencySymbol = currencySymbol;

            if (!theaterJson.isNull("minPrice"))
                theaterCard.minPrice = theaterJson.getDouble("minPrice");

            if (!theaterJson.isNull("maxPrice"))
                theaterCard.maxPrice = theaterJson.getDouble("maxPrice");

            if (!theaterJson.isNull("averagePrice"))
                theaterCard.avgPrice = theaterJson.getDouble("averagePrice");

            // When averagePrice is null or zero, the midpoint of min and max is used: min 8.0 and
            // max 12.0 give 10.0. If either bound is zero or missing, avgPrice is left as it was.
            if (theaterCard.avgPrice == 0 && theaterCard.minPrice > 0 && theaterCard.maxPrice > 0)
                theaterCard.avgPrice = (theaterCard.minPrice + theaterCard.maxPrice) / 2;

            if (theaterJson.has("rating") && !theaterJson.isNull("rating")) {
                JSONObject ratingJSON = theaterJson.getJSONObject("rating");
                // Rounds to one decimal: an avg of 4.26 becomes 42.6, rounds to 43, and divides
                // back to 4.3.
                if (ratingJSON.has("avg") && !ratingJSON.isNull("avg"))
                    theaterCard.reviewAvg = (double) Math.round((10 * ratingJSON.getDouble("avg"))) / 10;
            }

            // A JSONException from the promotion lookup is only logged, so the card is still
            // built, with numberOfPromotions left unassigned.
            try {
                if (promosByTheaterJSONObject != null && promotionsJSONObject != null) {
                    theaterCard.promotions = PromotionDao.getPromoList(promosByTheaterJSONObject, promotionsJSONObject, theaterCard.id);
                }

                if (theaterCard.promotions != null) {
                    theaterCard.numberOfPromotions = theaterCard.promotions.size();
                } else {
                    theaterCard.numberOfPromotions = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            List<String> modes = new ArrayList<>();

            // All times of the response sit in one flat array, and each theater scans it for
            // entries whose movieTheaterId equals its own id.
            if (moviesTimesArray != null) {
                int quantityOfTimes = moviesTimesArray.length();
                for (int j = 0; j < quantityOfTimes; j++) {
                    if (!moviesTimesArray.isNull(j)) {
                        JSONObject timeJsonObject = moviesTimesArray.getJSONObject(j);
                        // Times attach only when the requested formatDate equals the response's
                        // "date"; otherwise no card receives any time.
                        if (timeJsonObject.getString("movieTheaterId").equals(theaterCard.id)
                                && formatDate.equals(theatersJSONObject.getString("date"))) {
                            theaterCard.currentDate = formatDate;
                            if (theaterCard.movieTimeList == null)
                                theaterCard.movieTimeList = new HashMap<>();
                            String modeName = timeJsonObject.getString("mode");
                            String lateSuffix = "";
                            // A non-empty "late" value creates a separate mode: mode "2D" with
                            // late "x" gives the key "2D(+1)x", kept apart from plain "2D".
                            if (timeJsonObject.has("late") && !timeJsonObject.isNull("late") && timeJsonObject.getString("late").length() > 0) {
                                modeName += "(+1)" + timeJsonObject.getString("late");
                                lateSuffix = "(+1)" + timeJsonObject.getString("late");
                            }
                            List<MovieTime> listToHour;

                            // modes records each key once, in the order it is first seen, for the
                            // ordering step below.
                            if (theaterCard.movieTimeList.containsKey(modeName)) {
                                listToHour = theaterCard.movieTimeList.get(modeName);
                            } else {
                                listToHour = new ArrayList<>();
                                modes.add(modeName);
                            }

                            MovieTime movieTime = new MovieTime();
                            movieTime.id = timeJsonObject.getString("id");

                            movieTime.setTime(timeJsonObject.getString("exhibitionDate"), formatTimeMovie);
                            movieTime.setDate(timeJsonObject.getString("exhibitionDate"));
                            movieTime.mode = modeName;
                            movieTime.late = lateSuffix;

                            if (theaterCard.sellingEnabled) {
                                // The values are compared as strings, so this follows time order
                                // only when both share one fixed-width format. A time equal to the
                                // server date counts as inactive. Theaters with selling disabled
                                // never get active times.
                                movieTime.isActive = (timeJsonObject.getString("exhibitionDateServer")).compareTo(theatersJSONObject.getString("_serverDate")) > 0;
                            } else {
                                movieTime.isActive = false;
                            }
                            listToHour.add(movieTime);
                            theaterCard.movieTimeList.put(modeName, listToHour);
                            // mark this time as consumed so later theaters skip it
                            moviesTimesArray.put(j, JSONObject.NULL);
                        }
                    }
                }

            }

            List<String> regularModes = new ArrayList<>();
            List<String> lateModes = new ArrayList<>();

            listOrderModes = new ArrayList<>();

            // Splits the keys by the "(+1)" marker that the time loop appends for late shows.
            for (int k = 0; k < modes.size(); k++) {
                if (modes.get(k).contains("(+1)")) {
                    lateModes.add(modes.get(k));
                } else {
                    regularModes.add(modes.get(k));
                }
            }

            // Only the showcase flavor reorders the regular modes; other flavors keep first-seen
            // order.
            if (FlavorConstants.INSTANCE.isShowcase()) {
                regularModes = FandangoUtil.sortedByDescending(regularModes);
            }

            // each regular mode is followed by its late-night "(+1)" variants
            for (int k = 0; k < regularModes.size(); k++) {
                final String regularMode = regularModes.get(k);
                listOrderModes.add(regularMode);
                for (int l = 0; l < lateModes.size(); l++) {
                    String lateMode = lateModes.get(l);
                    // Matching is by substring, so a late key goes after the first regular mode,
                    // in list order, whose name it contains. Example: modes [2D(+1)x, 3D, 2D] give
                    // regular [3D, 2D] and late [2D(+1)x], and end up ordered as [3D, 2D,
                    // 2D(+1)x].
                    if (lateMode.contains(regularMode)) {
                        listOrderModes.add(lateMode);
                        // Stepping back keeps the element that shifts into slot l from being
                        // skipped.
                        lateModes.remove(l);
                        l--;
                    }
                }
            }
            // Late keys whose base mode had no regular showtimes are appended at the end, in
            // first-seen order.
            for (int l = 0; l < lateModes.size(); l++) {
                final String lateMode = lateModes.get(l);
                boolean exists = false;
                for (int k = 0; k < listOrderModes.size(); k++) {
                    if (lateMode.equals(listOrderModes.get(k)))
                        exists = true;
                }
                if (!exists) {
                    listOrderModes.add(lateMode);
                }
            }

            theaterCard.listOrderModes = listOrderModes;

            if (!theaterJson.isNull("photoImage")) {
                theaterCard.url = theaterJson.getJSONObject("photoImage").getString("url");
            }
            // Distance is assigned only when there is a user location and both coordinates are
            // non-zero; otherwise the card's distance is not set here.
            if (userLocation != null && theaterJson.getDouble("latitude") != 0 && theaterJson.getDouble("longitude") != 0) {
                Location locationTheater = new Location(theaterCard.id);
                locationTheater.setLatitude(theaterJson.getDouble("latitude"));
                locationTheater.setLongitude(theaterJson.getDouble("longitude"));
                theaterCard.distance = userLocation.distanceTo(locationTheater);
            }
            // A theater counts as a favorite only if favoritesJSONObject has an entry for its id
            // whose isFavorite is true; an entry without that key throws.
            if ((favoritesJSONObject != null && favoritesJSONObject.has(theaterCard.id)) &&
                    favoritesJSONObject.getJSONObject(theaterCard.id).getBoolean("isFavorite")) {
                theaterCard.isFavorite = true;
                withFavorites.add(theaterCard);
            } else {
                theaterCard.isFavorite = false;
                withoutFavorites.add(theaterCard);
            }
        }

        // With a location, favorites and non-favorites are each sorted nearest first, so every
        // favorite stays ahead of any closer non-favorite.
        if (userLocation != null) {
            if (withFavorites.size() > 0) {
                quickSortTheaterByCurrentLocation(withFavorites, 0, withFavorites.size() - 1);
            }
            quickSortTheaterByCurrentLocation(withoutFavorites, 0, withoutFavorites.size()-1);
        }

        withFavorites.addAll(withoutFavorites);

        // getDistance re-sorts the merged list purely by distance, which mixes the favorites in
        // with the others.
        if(getDistance){
            quickSortTheaterByCurrentLocation(withFavorites, 0, withFavorites.size()-1);
        }

        return withFavorites;

    }

    /**
     * Quicksort by ascending distance from currentLocation over positions low..high inclusive,
     * with the middle element as pivot. The distance of each theater is recomputed from its
     * coordinates at every comparison; only the pivot distance is computed once. Like any
     * quicksort it is not stable, so theaters at equal distance may change their relative order.
     */
    public static void quickSortTheaterByCurrentLocation(List<Theater> list, int low, int high, Location currentLocation) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (low >= high) {
            return;
        }
        int middle = low + (high - low) / 2;
        Theater pivotTheater = list.get(middle);

        Location locationTheater = new Location(pivotTheater.getId());
        locationTheater.setLongitude(pivotTheater.getLongitude());
        locationTheater.setLatitude(pivotTheater.getLatitude());
        float pivotDistance = currentLocation.distanceTo(locationTheater);

        // Hoare-style partition: i skips items nearer than the pivot, j skips items farther away,
        // then the pair is swapped. Items equal to the pivot stop both scans and may land on
        // either side.
        int i = low, j = high;
        while (i <= j) {
            Theater currentTheater = list.get(i);
            Location currentLocationTheater = new Location(currentTheater.getId());
            currentLocationTheater.setLongitude(currentTheater.getLongitude());
            currentLocationTheater.setLatitude(currentTheater.getLatitude());
            while (currentLocation.distanceTo(currentLocationTheater) < pivotDistance) {
                i++;
                currentTheater = list.get(i);
                currentLocationTheater = new Location(currentTheater.getId());
                currentLocationTheater.setLongitude(currentTheater.getLongitude());
                currentLocationTheater.setLatitude(currentTheater.getLatitude());
            }

            currentTheater = list.get(j);
            currentLocationTheater = new Location(currentTheater.getId());
            currentLocationTheater.setLongitude(currentTheater.getLongitude());
            currentLocationTheater.setLatitude(currentTheater.getLatitude());

            while (currentLocation.distanceTo(currentLocationTheater) > pivotDistance) {
                j--;
                currentTheater = list.get(j);
                currentLocationTheater = new Location(currentTheater.getId());
                currentLocationTheater.setLongitude(currentTheater.getLongitude());
                currentLocationTheater.setLatitude(currentTheater.getLatitude());
            }

            if (i <= j) {
                Collections.swap(list, i, j);
                i++;
                j--;
            }
        }
        // After partitioning, low..j and i..high are sorted recursively; any elements left between
        // them equal the pivot.
        if (low < j)
            quickSortTheaterByCurrentLocation(list, low, j, currentLocation);

        if (high > i)
            quickSortTheaterByCurrentLocation(list, i, high, currentLocation);
    }

    /**
     * Same partitioning as the Theater overload, but reads the precomputed distance field, so each
     * card's distance must already be set, as getTheatersCards does when given a location. The
     * order is ascending.
     */
    public static void quickSortTheaterByCurrentLocation(List<TheaterCard> list, int low, int high) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (low >= high) {
            return;
        }
        int middle = low + (high - low) / 2;
        TheaterCard pivotTheater = list.get(middle);

        float pivotDistance = pivotTheater.distance;


        int i = low, j = high;
        while (i <= j) {
            TheaterCard currentTheater = list.get(i);
            while (currentTheater.distance < pivotDistance) {
                i++;
                currentTheater = list.get(i);
            }

            currentTheater = list.get(j);
            while (currentTheater.distance > pivotDistance) {
                j--;
                currentTheater = list.get(j);
            }

            if (i <= j) {
                Collections.swap(list, i, j);
                i++;
                j--;
            }
        }
        if (low < j)
            quickSortTheaterByCurrentLocation(list, low, j);

        if (high > i)
            quickSortTheaterByCurrentLocation(list, i, high);
    }

    /**
     * Same scheme, ordered by numberOfPromotions descending: the left scan skips counts above the
     * pivot and the right scan skips counts below it. Example: counts [1, 3, 2] end up as [3, 2,
     * 1].
     */
    public static void quickSortTheaterByPromotions(List<TheaterCard> list, int low, int high) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (low >= high) {
            return;
        }
        int middle = low + (high - low) / 2;
        TheaterCard pivotTheater = list.get(middle);

        int pivotPromotions = pivotTheater.numberOfPromotions;


        int i = low, j = high;
        while (i <= j) {
            TheaterCard currentTheater = list.get(i);
            while (currentTheater.numberOfPromotions > pivotPromotions) {
                i++;
                currentTheater = list.get(i);
            }

            currentTheater = list.get(j);
            while (currentTheater.numberOfPromotions < pivotPromotions) {
                j--;
                currentTheater = list.get(j);
            }

            if (i <= j) {
                Collections.swap(list, i, j);
                i++;
                j--;
            }
        }
        if (low < j)
            quickSortTheaterByPromotions(list, low, j);

        if (high > i)
            quickSortTheaterByPromotions(list, i, high);
    }

    /**
     * Orders by reviewAvg, highest first, with the same partitioning; equal ratings get no
     * guaranteed order.
     */
    public static void quickSortTheaterByReview(List<TheaterCard> list, int low, int high) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (low >= high) {
            return;
        }
        int middle = low + (high - low) / 2;
        TheaterCard pivotTheater = list.get(middle);

        double pivotReview = pivotTheater.reviewAvg;


        int i = low, j = high;
        while (i <= j) {
            TheaterCard currentTheater = list.get(i);
            while (currentTheater.reviewAvg > pivotReview) {
                i++;
                currentTheater = list.get(i);
            }

            currentTheater = list.get(j);
            while (currentTheater.reviewAvg < pivotReview) {
                j--;
                currentTheater = list.get(j);
            }

            if (i <= j) {
                Collections.swap(list, i, j);
                i++;
                j--;
            }
        }
        if (low < j)
            quickSortTheaterByReview(list, low, j);

        if (high > i)
            quickSortTheaterByReview(list, i, high);
    }

    /**
     * Orders by avgPrice, cheapest first. It uses the midpoint that getTheatersCards derived when
     * averagePrice was missing.
     */
    public static void quickSortTheaterByPrices(List<TheaterCard> list, int low, int high) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (low >= high) {
            return;
        }
        int middle = low + (high - low) / 2;
        TheaterCard pivotTheater = list.get(middle);

        double pivotAvg = pivotTheater.avgPrice;


        int i = low, j = high;
        while (i <= j) {
            TheaterCard currentTheater = list.get(i);
            while (currentTheater.avgPrice < pivotAvg) {
                i++;
                currentTheater = list.get(i);
            }

            currentTheater = list.get(j);
            while (currentTheater.avgPrice > pivotAvg) {
                j--;
                currentTheater = list.get(j);
            }

            if (i <= j) {
                Collections.swap(list, i, j);
                i++;
                j--;
            }
        }
        if (low < j)
            quickSortTheaterByPrices(list, low, j);

        if (high > i)
            quickSortTheaterByPrices(list, i, high);
    }

    /**
     * Keeps the cards whose isFavorite flag getTheatersCards set, in input order; a null list
     * throws.
     */
    public static List<TheaterCard> getFavoriteTheaters(List<TheaterCard> listTheaters) {
        List<TheaterCard> favoriteTheaters = new ArrayList<>();
        for (int i = 0; i < listTheaters.size(); i++) {
            if (listTheaters.get(i).isFavorite)
                favoriteTheaters.add(listTheaters.get(i));
        }
        return favoriteTheaters;
    }

    /**
     * Takes the first min(size, QUANTITY_CLOSE_THEATERS) cards as they come: seven cards yield the
     * first five, three cards yield all three. These are the closest only if the list is already
     * sorted by ascending distance.
     */
    public static List<TheaterCard> getClosestTheaters(List<TheaterCard> listTheater) {
        List<TheaterCard> closestTheaters = new ArrayList<>();
        int count = listTheater.size() < QUANTITY_CLOSE_THEATERS ? listTheater.size() : QUANTITY_CLOSE_THEATERS;
        for (int i = 0; i < count; i++) {
            closestTheaters.add(listTheater.get(i));
        }
        return closestTheaters;
    }

    /**
     * Creates one chain card per id in chainsOrder, then gives each card the theaters whose
     * movieTheaterChainId equals its id, in list order. Theaters of chains missing from
     * chainsOrder appear in no card. A chain id with no entry in "chains" throws.
     */
    public static List<TheaterChainCard> getChainTheaters(JSONObject theatersJSONObject, List<TheaterCard> theaters) throws JSONException {

        JSONArray theatersChainOrderJSON = theatersJSONObject.getJSONArray("chainsOrder");
        JSONObject theatersChainJSON = theatersJSONObject.getJSONObject("chains");

        List<TheaterChainCard> theatersChainCards = new ArrayList<>();

        for (int j = 0; j < theatersChainOrderJSON.length(); j++) {
            final String chainId = theatersChainOrderJSON.getString(j);
            TheaterChainCard theaterChainCard = new TheaterChainCard();
            theaterChainCard.setId(chainId);
            theaterChainCard.setName(theatersChainJSON.getJSONObject(chainId).getString("name"));
            theatersChainCards.add(theaterChainCard);
        }

        for (int j = 0; j < theatersChainCards.size(); j++) {
            TheaterChainCard theaterChainCard = theatersChainCards.get(j);
            List<TheaterCard> theatersByChain = new ArrayList<>();
            for (int k = 0; k < theaters.size(); k++) {
                TheaterCard theaterCard = theaters.get(k);
                if (theaterChainCard.getId().equals(theaterCard.movieTheaterChainId)) {
                    theatersByChain.add(theaterCard);
                }
            }
            theaterChainCard.setMovieTheaters(theatersByChain);
        }

        return theatersChainCards;
    }

    /**
     * Resolves a theater id to its chain through the stored catalogue: the theater entry, then its
     * movieTheaterChainId, then the chain entry. An empty store, an unknown theater or chain, or a
     * missing field all end in the catch and return null.
     */
    public static TheaterChainCard getTheaterChain(Context context, String theaterId) {

        JSONObject theatersEntitiesJSON = TheaterDao.getAsJson(context);
        TheaterChainCard theaterChainCard = new TheaterChainCard();

        try {

            JSONObject theatersJSON = theatersEntitiesJSON.getJSONObject("theaters");
            JSONObject theaterJSON = theatersJSON.getJSONObject(theaterId);

            JSONObject chainsJSON = theatersEntitiesJSON.getJSONObject("chains");
            JSONObject chainJSON = chainsJSON.getJSONObject(theaterJSON.getString("movieTheaterChainId"));

            theaterChainCard.setId(chainJSON.getString("id"));
            theaterChainCard.setName(chainJSON.getString("name"));

            return theaterChainCard;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
