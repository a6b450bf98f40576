/*
 * Holds the string names and keys that AnalyticsManager sends as CleverTap event names, event
 * properties and profile properties, plus integer slots it passes to Google Analytics as product
 * custom dimensions. The strings are sent exactly as written, spaces included, so renaming a
 * constant changes the name the services record, and the values no longer match data sent under
 * the old text.
 */
package com.brisalin.analytics;

public class AnalyticsConstants {

    //DATA CHANGES
    public static final String TAG_GEOLOCATION_CHANGED = "Geolocation Changed";

    //SESSION
    public static final String TAG_REGISTERED = "Registered";
    /**
     * Used both by login and by registered when isRegistration is false, so both paths send the
     * same CleverTap event.
     */
    public static final String TAG_LOGIN = "Login";
    public static final String TAG_RATE_US = "Rate Us";
    public static final String TAG_LIKE_APP = "Like App";
    public static final String TAG_INVITE = "Invite";
    public static final String EVENT_RATE_MOVIE = "Rate Movie";
    /**
     * Sent by setAttempToPurchase with a single "Error" property.
     */
    public static final String EVENT_ATTEMP = "Attemp";
    /**
     * Sent by beginMovieTime with the showtime details and a state and message.
     */
    public static final String EVENT_SELECT_TICKETS = "Select Tickets";
    public static final String EVENT_SHARE_PURCHASE = "Share Purchase";
    public static final String TAG_NEW_SOCIAL_ACTION = "New Social Action";
    public static final String TAG_MOVIE_SOCIAL_ACTION = "Movie Social Action";

    //COMMERCE
    public static final String TAG_ITEMS_ADDED_TO_CARD = "Item Added to Cart";
    /**
     * Checkout step 2, sent by beginCheckout; step 1 is the added-to-cart event and step 3 is the
     * complete checkout.
     */
    public static final String TAG_BEGIN_CHECKOUT = "Begin Checkout";
    public static final String TAG_COMPLETE_CHECKOUT = "Complete Checkout";

    //TRACKING YOUR RANGE
    public static final String TAG_MOVIE_FAVORITED = "Movie Favorited";
    /**
     * Sent whether the theater was favorited or unfavorited; a "Favorite State" property tells the
     * two apart.
     */
    public static final String TAG_THEATER_FAVORITED = "Theater Favorited";
    public static final String TAG_MOVIE_VIEWED = "Movie Viewed";
    public static final String TAG_RATE_THEATER = "Rate Theater";

    public static final String TAG_VIDEO_DISCOVERY_SHOWED = "Video Discovery Showed";

    //****************EVENTS CUSTOM DIMENSIONS GOOGLE ANALYTICS**********************

    public static final int CUSTOMER_DIMENSIONS_LOGGED_STATUS = 0;
    /**
     * Passed to Product.setCustomDimension as slots 1, 2 and 3; the cart and checkout code fill
     * them with exhibition mode, exhibition language and genres, in that order.
     */
    public static final int CUSTOMER_DIMENSIONS_COUNTRY = 1;
    public static final int CUSTOMER_DIMENSIONS_CITY = 2;
    public static final int CUSTOMER_DIMENSIONS_NOTIFICATION = 3;

    //***************** CUSTOM PARAMETERS       ***************************
    public static final String PAYMENT_METHOD = "Payment method";

    //**************** CUSTOM PARAMETERS CLEVERTAP ***************************
    //VALUES
    public static final String TOTAL_VALUE = "Total Value";
    /**
     * CleverTap count and total values are sent as strings built with String.valueOf.
     */
    public static final String CURRENCY = "Currency";
    public static final String ITEM_COUNT = "Item Count";
    public static final String SOUVENIER_COUNT = "Souvenier Count";
    public static final String COMBO_COUNT = "Combo Count";

    //PROFILE
    public static final String PROFILE_THEATERS_VISITED = "Theaters most visited";
    /**
     * Set as a multi-value property; each setCurrentCountry call sets it to a one-element list.
     */
    public static final String PROFILE_COUNTRIES = "Countries selected";
    /**
     * Favoriting pushes the name as a plain profile value, and unfavoriting removes it as a
     * multi-value entry; the movie favorites key below works the same way.
     */
    public static final String PROFILE_THEATERS_FAVORITES = "Theaters Favorites";
    public static final String PROFILE_MOVIES_FAVORITES = "Movies Favorites";
    /**
     * Filled from the default locale's country code, not from the country the user picked.
     */
    public static final String PROFILE_COUNTRY_DEVICE = "Country device";

    public static final String TAG_SEARCH = "Search";

    //MISC
    public static final String ID_USER = "User Id";
    public static final String MOVIE = "Movie";
    public static final String THEATER = "Theater";
    public static final String MOVIE_CHAIN = "Movie Chain";
    public static final String EMAIL = "User Email";
    public static final String SEAT_COUNT = "Seat Count";
    public static final String TYPE = "Type";
    public static final String COUNTRY = "Country";
    /**
     * The key the manager uses for email in both profile updates and login events; EMAIL above has
     * different text and is a separate key.
     */
    public static final String Email = "Email";
    public static final String EXHIBITION_MODE = "Exhibition Mode";
    public static final String EXHIBITION_LANGUAGE = "Exhibition Language";
    public static final String GENRES = "Genres";
    /**
     * Used both as the Facebook content type in beginCheckout and as the CleverTap key that holds
     * the ticket id in completeCheckout.
     */
    public static final String TICKET = "ticket";
}
