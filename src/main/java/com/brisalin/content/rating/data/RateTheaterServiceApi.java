/*
 * Declares the call that sends one user's four theater ratings, together with the user id and
 * token. The server's reply or an error string comes back through a callback.
 */
package com.brisalin.content.rating.data;

import android.content.Context;

import java.util.HashMap;

/**
 * Main entry point for sending theater ratings to the server.
 */
public interface RateTheaterServiceApi {

    interface RateTheaterServiceCallbacks<T> {

        void onSend(T body);

        void onError(String error);

        HashMap<String, String> getHeaders();

        Context getContext();

    }

    void setRatingUser(String theaterId, String userId, String token,
                       Double ratingOne, Double ratingTwo,
                       Double ratingThree, Double ratingFour, RateTheaterServiceCallbacks callback);

}
