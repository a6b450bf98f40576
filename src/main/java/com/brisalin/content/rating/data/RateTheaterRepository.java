/*
 * Declares the rating repository contract: loading the rating items, sending a user's ratings and
 * running delayed screen steps. Results and screen updates are delivered through two callback
 * interfaces.
 */
package com.brisalin.content.rating.data;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main entry point for accessing theaters data.
 */
public interface RateTheaterRepository {

    interface LoadRateTheaterItemCallback {

        void onRateTheaterItemLoaded(ArrayList<RateTheater> rateTheaterItems);

        void onRateTheaterItemError(String error);

        Context getContext();

    }

    /**
     * These are the screen-side steps that setRatingUser and postAction call, plus the headers and
     * Context the send request uses.
     */
    interface SendRatingUserCallback {

        void showCheck();

        void showTheaterDetail(String stringJsonRating);

        void showCirleProgress();

        void showMessage(String msj);

        void showButton();

        void onRatingUserError(String msj);

        HashMap<String, String> getHeaders();

        Context getContext();

    }

    /**
     * action is one of the implementation's action codes, and time is the delay passed to
     * Handler.postDelayed, in milliseconds.
     */
    void postAction(int action, int time, String stringJsonRating, SendRatingUserCallback callback);

    void getRateTheaterItems(boolean forceUpdate, ArrayList<RateTheater> listRateTheater, LoadRateTheaterItemCallback callback);

    /**
     * strAverageRating must be a numeric string, because the implementation parses it as a double.
     */
    void setRatingUser(List<RateTheater> rateTheaterList, String theaterId, String strAverageRating, SendRatingUserCallback callback);

    boolean hasLocation(Location location);

}
