/*
 * Forwards app events and user profile data to three analytics services: CleverTap events and
 * profile properties, Facebook App Events, and Google Analytics screen hits carrying
 * enhanced-ecommerce products. Every member is static and shares the mContext that init stores,
 * which must be set before any method asks CleverTap or Facebook for an instance. Most methods
 * build a HashMap and pass it to setProfileCleverTap or setEventCleverTap, which catch CleverTap
 * exceptions and only print them, so a CleverTap failure is not thrown to the caller. The purchase
 * flow reports checkout steps 1, 2 and 3 through addedToCart, beginCheckout and completeCheckout,
 * and each of them sends to all three services.
 */
package com.brisalin.analytics;

import android.content.Context;
import android.os.Bundle;

import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.bean.User;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AnalyticsManager {

    /**
     * Read by every CleverTap and Facebook call and stays null until init runs.
     */
    public static Context mContext;


    /**
     * Keeps the context in a static field, so it lives as long as the class rather than the
     * component that passed it.
     */
    public static void init(Context context){
        mContext = context;
    }

    /**
     * Pushes the "Status" profile property; unlike the setters below, a null status is sent rather
     * than skipped.
     */
    public static void setLoggedStatus(String status){
        HashMap<String, Object> setProfile = new HashMap<>();
        setProfile.put("Status", status);
        setProfileCleverTap(setProfile);
    }

    /**
     * Sends all five identity properties in one profile update, but only when email, id, first
     * name and last name are all non-null; a user with no last name updates no fields at all.
     * "Name" is first and last name joined by a space. user itself must not be null.
     */
    public static void saveUser(User user) {
        if(user.getEmail() != null && user.getId() != null && user.getFirstName() != null &&
                user.getLastName() != null){
            HashMap<String, Object> setProfile = new HashMap<>();
            setProfile.put("Identity", user.getId());
            setProfile.put(AnalyticsConstants.Email, user.getEmail());
            setProfile.put("Name", user.getFirstName() + " " + user.getLastName());
            setProfile.put("First Name", user.getFirstName());
            setProfile.put("Last Name", user.getLastName());
            setProfileCleverTap(setProfile);
        }
    }


    /**
     * Each single-field setter skips null, so an unknown value is never sent over the stored
     * property.
     */
    public static void setIdUser(String idUser){
        if(idUser != null) {
            HashMap<String, Object> setProfile = new HashMap<>();
            setProfile.put("Identity", idUser);
            setProfileCleverTap(setProfile);
        }
    }

    public static void setNameUser(String name){
        if(name != null) {
            HashMap<String, Object> setProfile = new HashMap<>();
            setProfile.put("Name", name);
            setProfileCleverTap(setProfile);
        }
    }

    public static void setEmailUser(String email){
        if(email != null){
            HashMap<String, Object> setProfile = new HashMap<>();
            setProfile.put(AnalyticsConstants.Email, email);
            setProfileCleverTap(setProfile);
        }
    }

    public static void setFirstName(String firstName){
        if(firstName != null){
            HashMap<String, Object> setProfile = new HashMap<>();
            setProfile.put("First Name", firstName);
            setProfileCleverTap(setProfile);
        }
    }

    public static void setLastName(String lastName){
        if(lastName != null){
            HashMap<String, Object> setProfile = new HashMap<>();
            setProfile.put("Last Name", lastName);
            setProfileCleverTap(setProfile);
        }
    }

    /**
     * Sends the device country as a scalar property, then sets the countries multi-value to a
     * one-element list holding countryName. Nothing is sent when countryName is null.
     */
    public static void setCurrentCountry(String countryName) {
        if(countryName != null){
            HashMap<String, Object> setProfile = new HashMap<>();
            ArrayList<String> columns=new ArrayList<String>();
            columns.add(countryName);
            // The device country comes from the default locale, e.g. "CO" for an es_CO locale, not
            // from countryName.
            String country = Locale.getDefault().getCountry();
            setProfile.put(AnalyticsConstants.PROFILE_COUNTRY_DEVICE, country);
            setProfileCleverTap(setProfile);
            setProfileMultivaluesClevertap(AnalyticsConstants.PROFILE_COUNTRIES, columns);
        }
    }

    /**
     * Sends a Google Analytics screen view first and then a CleverTap event named by
     * formatScreenName. The tracker calls sit outside the try block, so a CleverTap failure only
     * prints and leaves the GA hit already sent.
     */
    public static void sendScreen(String screenName, Tracker mTracker){
        // The screen name is stored on the tracker, so it also applies to later hits from the same
        // tracker.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //CLEVERTAP SCREENS API
        try {
            CleverTapAPI clevertapDefaultInstance = CleverTapAPI.getInstance(mContext);
            clevertapDefaultInstance.event.push(formatScreenName(screenName));
        } catch (CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
            cleverTapPermissionsNotSatisfied.printStackTrace();
        }
    }

    /**
     * Prefixes "view_" and removes only space characters, e.g. "Movie Detail" becomes
     * "view_MovieDetail"; tabs stay, and a null name throws.
     */
    public static String formatScreenName(String screenName){
        return "view_" + screenName.replace(" ", "");
    }

    /**
     * Reports each cart product separately to Facebook and CleverTap, and all of them together in
     * one Google Analytics hit as an ADD action at checkout step 1. A null or empty cart sends
     * nothing.
     */
    public static void addedToCart(AnalyticsCartBuilder cartBuilder,
                                   Tracker mTracker) {
        if (cartBuilder != null && !cartBuilder.isEmpty()) {
            // Ends up holding the last product's currency, which is then applied to the whole GA
            // hit, so a cart with mixed currencies is reported in one of them.
            String currency = "";
            ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD).setCheckoutStep(1);
            HitBuilders.ScreenViewBuilder eventt = new HitBuilders.ScreenViewBuilder();
            eventt.setProductAction(productAction);

            for (AnalyticsCartBuilder.AnalyticsProduct analyticsProduct : cartBuilder.getProducts()) {
                currency = analyticsProduct.currency;
                Bundle parameters = new Bundle();
                parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, analyticsProduct.currency);
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, analyticsProduct.name);
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, analyticsProduct.itemId);

                // A new Facebook logger is created for every product; the value logged is unit
                // price times quantity, e.g. 8.5 × 2 = 17.0.
                AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                        analyticsProduct.unitPrice * analyticsProduct.quantity, parameters);

                HashMap<String, Object> params = new HashMap<>();
                params.put("Item Id", analyticsProduct.itemId);
                params.put("Item Name", analyticsProduct.name);
                params.put("Item Type", analyticsProduct.category);
                // CleverTap receives numbers as strings, e.g. a unit price of 8.5 is sent as "8.5"
                // and the total below as "17.0".
                params.put("Item Price", String.valueOf(analyticsProduct.unitPrice));
                params.put("Item Quantity", String.valueOf(analyticsProduct.quantity));
                params.put("Movie Chain", analyticsProduct.movieChain);
                params.put("Total", String.valueOf(analyticsProduct.unitPrice * analyticsProduct.quantity));
                params.put(AnalyticsConstants.EXHIBITION_MODE, analyticsProduct.exhibitionMode);
                params.put(AnalyticsConstants.EXHIBITION_LANGUAGE, analyticsProduct.exhibitionLanguage);
                params.put(AnalyticsConstants.GENRES, analyticsProduct.genres);
                setEventCleverTap(AnalyticsConstants.TAG_ITEMS_ADDED_TO_CARD, params);
                // Products pile up on the one builder, so the single send after the loop carries
                // all of them.
                eventt.addProduct(new Product()
                    .setId(analyticsProduct.itemId)
                    .setName(analyticsProduct.name)
                    .setPrice(analyticsProduct.unitPrice)
                    .setQuantity(analyticsProduct.quantity)
                    .setCustomDimension(AnalyticsConstants.CUSTOMER_DIMENSIONS_COUNTRY, analyticsProduct.exhibitionMode)
                    .setCustomDimension(AnalyticsConstants.CUSTOMER_DIMENSIONS_CITY, analyticsProduct.exhibitionLanguage)
                    .setCustomDimension(AnalyticsConstants.CUSTOMER_DIMENSIONS_NOTIFICATION, analyticsProduct.genres));
            }
            // "&cu" is the GA currency parameter; it is set on the tracker, so it stays for later
            // hits until it is set again.
            mTracker.set("&cu", currency);
            mTracker.setScreenName("Purchase prices");
            mTracker.send(eventt.build());
        }
    }

    /**
     * Reports checkout step 2. Facebook and GA get the quantity as items plus combos plus
     * souvenirs, e.g. 2 + 1 + 0 = 3, and totalValue is used as the Facebook value, the GA product
     * price and the transaction revenue, with idTicket as the transaction id. CleverTap gets each
     * count as its own string.
     */
    public static void beginCheckout(String currency, int itemCount, int combosCount, int souvenirCount, String idTicket,
                                     String paymentMethod, double totalValue, String nameMovie, String theater,
                                     String chain, String exhibitionMode, String exhibitionLanguage, String genres, String city, Tracker mTracker) {

        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, itemCount + combosCount + souvenirCount);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, AnalyticsConstants.TICKET);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, idTicket);

        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,
                totalValue, parameters);

        //CLEVERTAP
        HashMap<String, Object> event = new HashMap<>();
        event.put(AnalyticsConstants.TOTAL_VALUE, String.valueOf(totalValue));
        // String.valueOf turns a null currency into the text "null" for CleverTap, while Facebook
        // gets the raw value.
        event.put(AnalyticsConstants.CURRENCY, String.valueOf(currency));
        event.put(AnalyticsConstants.ITEM_COUNT, String.valueOf(itemCount));
        event.put(AnalyticsConstants.COMBO_COUNT, String.valueOf(combosCount));
        event.put(AnalyticsConstants.SOUVENIER_COUNT, String.valueOf(souvenirCount));
        event.put(AnalyticsConstants.MOVIE, nameMovie);
        event.put(AnalyticsConstants.THEATER, theater);
        event.put(AnalyticsConstants.MOVIE_CHAIN, chain);
        event.put(AnalyticsConstants.EXHIBITION_MODE, exhibitionMode);
        event.put(AnalyticsConstants.EXHIBITION_LANGUAGE, exhibitionLanguage);
        event.put(AnalyticsConstants.GENRES, genres);
        setEventCleverTap(AnalyticsConstants.TAG_BEGIN_CHECKOUT, event);

        //GOOGLE ANALYTICS
        Product product = new Product()
                .setId(idTicket)
                .setName(nameMovie) //move
                .setCategory(paymentMethod)
                .setPrice(totalValue) //total venta
                .setQuantity(itemCount + combosCount + souvenirCount) //item + combos + souvenir
                .setBrand(city) //ciudad
                .setCustomDimension(AnalyticsConstants.CUSTOMER_DIMENSIONS_COUNTRY, exhibitionMode) //formato
                .setCustomDimension(AnalyticsConstants.CUSTOMER_DIMENSIONS_CITY, exhibitionLanguage) //idioma
                .setCustomDimension(AnalyticsConstants.CUSTOMER_DIMENSIONS_NOTIFICATION, genres); //generos

        // A CHECKOUT action at step 2, after the ADD action at step 1 from addedToCart.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT)
                .setCheckoutStep(2)
                .setTransactionId(idTicket)
                .setTransactionRevenue(totalValue);

        HitBuilders.ScreenViewBuilder eventt = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        // Screen name and currency are set on the tracker before the send, so this hit carries
        // them.
        mTracker.setScreenName("Purchase Resume");
        mTracker.set("&cu", currency);
        mTracker.send(eventt.build());
    }

    /**
     * Same reporting as beginCheckout, but with the Facebook purchased event and a GA PURCHASE
     * action at step 3. Unlike beginCheckout, CleverTap also gets the payment method and the
     * ticket id, Facebook gets content type "tickets", and its currency is added only when
     * non-null.
     */
    public static void completeCheckout(int itemCount, int combosCount, int souvenirCount, String currency, String idTicket,
                                        double totalValue, String paymentMethod, String nameMovie, String theater,
                                        String chain, String exhibitionMode, String exhibitionLanguage, String genres, String city, Tracker mTracker) {

        Timber.d("exhibitionMode %s, exhibitionLanguage %s, genres %s", exhibitionMode, exhibitionLanguage, genres);
        Bundle parameters = new Bundle();
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, itemCount + combosCount + souvenirCount);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "tickets");
        // A null currency is left out of the Facebook parameters instead of being put in as null.
        if (currency != null) {
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        }

        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, idTicket);

        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED,
                totalValue, parameters);

        //CLEVERTAP
        HashMap<String, Object> event = new HashMap<>();
        event.put(AnalyticsConstants.TOTAL_VALUE, String.valueOf(totalValue));
        event.put(AnalyticsConstants.CURRENCY, String.valueOf(currency));
        event.put(AnalyticsConstants.ITEM_COUNT, String.valueOf(itemCount));
        event.put(AnalyticsConstants.COMBO_COUNT, String.valueOf(combosCount));
        event.put(AnalyticsConstants.SOUVENIER_COUNT, String.valueOf(souvenirCount));
        event.put(AnalyticsConstants.PAYMENT_METHOD, paymentMethod);
        event.put(AnalyticsConstants.TICKET, idTicket);
        event.put(AnalyticsConstants.MOVIE, nameMovie);
        event.put(AnalyticsConstants.THEATER, theater);
        event.put(AnalyticsConstants.MOVIE_CHAIN, chain);
        event.put(AnalyticsConstants.EXHIBITION_MODE, exhibitionMode);
        event.put(AnalyticsConstants.EXHIBITION_LANGUAGE, exhibitionLanguage);
        event.put(AnalyticsConstants.GENRES, genres);
        setEventCleverTap(AnalyticsConstants.TAG_COMPLETE_CHECKOUT, event);

        //GOOGLE ANALYTICS
        Product product = new Product()
                .setId(idTicket)
                .setName(nameMovie) //move
                .setCategory(paymentMethod)
                .setPrice(totalValue) //total venta
                .setQuantity(itemCount + combosCount + souvenirCount) //item + combos + souvenir
                .setBrand(city) //ciudad
                .setCustomDimension(AnalyticsConstants.CUSTOMER_DIMENSIONS_COUNTRY, exhibitionMode) //formato
                .setCustomDimension(AnalyticsConstants.CUSTOMER_DIMENSIONS_CITY, exhibitionLanguage) //idioma
                .setCustomDimension(AnalyticsConstants.CUSTOMER_DIMENSIONS_NOTIFICATION, genres); //generos

        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setCheckoutStep(3)
                .setTransactionId(idTicket)
                .setTransactionRevenue(totalValue);

        HitBuilders.ScreenViewBuilder eventt = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        mTracker.setScreenName("Purchase Pay");
        mTracker.set("&cu", currency);
        mTracker.send(eventt.build());
    }

    /**
     * Reports a showtime selection to CleverTap only; validateString turns each null argument into
     * a single space, so all eight keys are always present.
     */
    public static void beginMovieTime(String movieTimeId, String date, String hour, String movie, String movieChain, String theater, String state, String message){

        HashMap<String, Object> event = new HashMap<>();
        event.put("MovieTime Id", validateString(movieTimeId));
        event.put("MoviTime Date", validateString(date));
        event.put("MoviTime Hour", validateString(hour));
        event.put(AnalyticsConstants.MOVIE, validateString(movie));
        event.put(AnalyticsConstants.MOVIE_CHAIN, validateString(movieChain));
        event.put(AnalyticsConstants.THEATER, validateString(theater));
        event.put("State", validateString(state));
        event.put("Message", validateString(message));
        setEventCleverTap(AnalyticsConstants.EVENT_SELECT_TICKETS, event);
    }

    public static void likeState(String state) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("Like State", state);
        setEventCleverTap(AnalyticsConstants.TAG_LIKE_APP, event);
    }

    /**
     * A null message is sent as " " through validateString, so the "Error" key is always present.
     */
    public static void setAttempToPurchase(String message){
        HashMap<String, Object> event = new HashMap<>();
        event.put("Error", validateString(message));
        setEventCleverTap(AnalyticsConstants.EVENT_ATTEMP, event);
    }

    /**
     * Stamps the event with today's date in the default time zone, written as a four-digit year,
     * then two-digit month and day, separated by slashes.
     */
    public static void rateUs() {
        DateFormat objSDF = new SimpleDateFormat("yyyy/MM/dd");
        Date objDate = new Date();
        HashMap<String, Object> ratingData = new HashMap<>();
        ratingData.put("Datetime", objSDF.format(objDate));
        setEventCleverTap(AnalyticsConstants.TAG_RATE_US, ratingData);
    }

    /**
     * Always sends the favorite event first. Favoriting then pushes the theater name under the
     * favorites key as a plain profile value, while unfavoriting removes that name from the
     * multi-value list, printing any CleverTap error.
     */
    public static void theaterFavorited(String theaterCode, String theaterName, boolean isFavorite) {
        HashMap<String, Object> theaterEvent = new HashMap<>();
        theaterEvent.put("Theater Id", theaterCode);
        theaterEvent.put("Theater Name", theaterName);
        theaterEvent.put("Favorite State", isFavorite ? "Favorite" : "Not Favorite");
        setEventCleverTap(AnalyticsConstants.TAG_THEATER_FAVORITED, theaterEvent);
        if(isFavorite){
            HashMap<String, Object> setProfile = new HashMap<>();
            setProfile.put(AnalyticsConstants.PROFILE_THEATERS_FAVORITES, theaterName);
            setProfileCleverTap(setProfile);
        } else{
            CleverTapAPI clevertapDefaultInstance;
            try {
                clevertapDefaultInstance = CleverTapAPI.getInstance(mContext);
                clevertapDefaultInstance.profile.removeMultiValueForKey(AnalyticsConstants.PROFILE_THEATERS_FAVORITES, theaterName);
            } catch (CleverTapMetaDataNotFoundException e) {
                e.printStackTrace();
            } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
                cleverTapPermissionsNotSatisfied.printStackTrace();
            }
        }
    }

    /**
     * Catches every Exception, not only the two CleverTap ones, and only prints it.
     */
    public static void setProfileCleverTap(HashMap<String, Object> values){
        try {
            CleverTapAPI clevertapDefaultInstance = CleverTapAPI.getInstance(mContext);
            clevertapDefaultInstance.profile.push(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null map pushes the bare event name with no properties.
     */
    public static void setEventCleverTap(String description, HashMap<String, Object> event){
        try {
            CleverTapAPI clevertapDefaultInstance = CleverTapAPI.getInstance(mContext);
            if(event != null){
                clevertapDefaultInstance.event.push(description, event);
            } else {
                clevertapDefaultInstance.event.push(description);
            }
        } catch (CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
            cleverTapPermissionsNotSatisfied.printStackTrace();
        }
    }

    /**
     * Hands the list to CleverTap as the multi-value for the key; any exception is only printed.
     */
    public static void setProfileMultivaluesClevertap(String nameProfile, ArrayList<String> values){
        try {
            CleverTapAPI clevertapDefaultInstance = CleverTapAPI.getInstance(mContext);
            clevertapDefaultInstance.profile.setMultiValuesForKey(nameProfile, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always logs a Facebook completed-registration event, even when isRegistration is false, then
     * sends the same CleverTap map as either Registered or Login depending on the flag.
     */
    public static void registered(String email, String userId, String method, String country, boolean isRegistration){

        //FACEBOOK ANALYTICS
        Bundle parameters = new Bundle();
        // Facebook gets no registration method when method is null, and CleverTap gets no Type key
        // in that case either.
        if (method != null) {
            parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);

        //CLEVERTAP
        HashMap<String, Object> event = new HashMap<>();
        // String.valueOf sends a null email or user id as the text "null".
        event.put(AnalyticsConstants.Email, String.valueOf(email));

        event.put(AnalyticsConstants.ID_USER, String.valueOf(userId));
        if (method != null) {
            event.put(AnalyticsConstants.TYPE, method);
        }
        // An empty or null country adds no Country key.
        if(country != null && !country.equals("")){
            event.put(AnalyticsConstants.COUNTRY, country);
        }
        if(isRegistration){
            setEventCleverTap(AnalyticsConstants.TAG_REGISTERED, event);
        } else {
            setEventCleverTap(AnalyticsConstants.TAG_LOGIN, event);
        }
    }

    /**
     * Sends only to CleverTap; the keys match the login branch of registered, minus the optional
     * Country key.
     */
    public static void login(String email, String userId, String method){
        HashMap<String, Object> event = new HashMap<>();
        event.put(AnalyticsConstants.Email, String.valueOf(email));
        event.put(AnalyticsConstants.ID_USER, String.valueOf(userId));
        if (method != null) {
            event.put(AnalyticsConstants.TYPE, method);
        }
        setEventCleverTap(AnalyticsConstants.TAG_LOGIN, event);
    }

    /**
     * Sends the four values as given; a null argument is put into the map as a null value.
     */
    public static void movieSocial(String actionTitle, String movieId, String movieName, String networkCode){
        HashMap<String, Object> event = new HashMap<>();
        event.put("Action", actionTitle);
        event.put("Movie Id", movieId);
        event.put("Movie Name", movieName);
        event.put("Platform", networkCode);
        setEventCleverTap(AnalyticsConstants.TAG_MOVIE_SOCIAL_ACTION, event);
    }

    /**
     * Always sends the favorite event. The one-entry profile map built below is pushed only when
     * favoriting; unfavoriting removes movieName from the multi-value favorites instead.
     */
    public static void movieFavorited(String movieCode, String movieName, boolean isFavorite) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("Movie Id", movieCode);
        event.put("Movie Name", movieName);
        event.put("Favorite State", isFavorite ? "Favorite" : "Not Favorite");
        setEventCleverTap(AnalyticsConstants.TAG_MOVIE_FAVORITED, event);
        HashMap<String, Object> setProfile = new HashMap<>();
        setProfile.put(AnalyticsConstants.PROFILE_MOVIES_FAVORITES, movieName);
        if(isFavorite){
            setProfileCleverTap(setProfile);
        } else{
            CleverTapAPI clevertapDefaultInstance;
            try {
                clevertapDefaultInstance = CleverTapAPI.getInstance(mContext);
                clevertapDefaultInstance.profile.removeMultiValueForKey(AnalyticsConstants.PROFILE_MOVIES_FAVORITES, movieName);
            } catch (CleverTapMetaDataNotFoundException e) {
                e.printStackTrace();
            } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
                cleverTapPermissionsNotSatisfied.printStackTrace();
            }
        }
    }

    /**
     * Note that "Type" here is written as a literal, and it matches the text of
     * AnalyticsConstants.TYPE.
     */
    public static void movieViewed(String movieId, String movieName, String typeMovie) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("Movie Id", movieId);
        event.put("Movie Name", movieName);
        event.put("Type", typeMovie);
        setEventCleverTap(AnalyticsConstants.TAG_MOVIE_VIEWED, event);
    }

    /**
     * Counts selections per theater code in a JSON object read from PreferencesManager, starting
     * from an empty object when none is stored. Only when this call brings a code's count to
     * exactly 5 is the theater name set as the visited-theaters multi-value; e.g. a stored 4
     * becomes 5 and triggers it, while a stored 5 becomes 6 and does not.
     */
    public static void incrementTheaterSelected(String theaterCode, String theaterName){
        JSONObject theaterHistory = PreferencesManager.getTheatersSelected();
        if(theaterHistory == null){
            theaterHistory = new JSONObject();
        }
        // Stays 0 if getInt throws before the increment, so that failure cannot trigger the
        // profile update.
        int theaterValue = 0;
        try {
            if(theaterHistory.has(theaterCode)){
                theaterValue = theaterHistory.getInt(theaterCode);
            }
            theaterValue++;
            theaterHistory.put(theaterCode, theaterValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(theaterValue == 5){
            ArrayList<String> columns=new ArrayList<>();
            columns.add(theaterName);
            setProfileMultivaluesClevertap(AnalyticsConstants.PROFILE_THEATERS_VISITED, columns);
        }
    }

    /**
     * Maps null to a single space and returns any other text unchanged, an empty string included.
     */
    public static String validateString(String text) {
        if(text == null){
            return " ";
        } else {
            return text;
        }
    }
}
