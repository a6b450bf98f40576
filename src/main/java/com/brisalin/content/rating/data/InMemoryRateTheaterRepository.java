/*
 * Serves the rating items for a theater and sends a user's four ratings to the server, driving the
 * screen through callback methods. getRateTheaterItems fills an in-memory list from either the
 * user's existing ratings or the local defaults. It also stores the callback's Context in a field
 * that setRatingUser's service callback returns later, so it needs to have run before a rating is
 * sent. setRatingUser refuses to send until every rating is non-zero; after success it saves the
 * rating in preferences and shows the check and the theater detail. postAction runs those same
 * screen steps after a delay.
 */
package com.brisalin.content.rating.data;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.brisalin.manager.PreferencesManager;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete implementation to load ratingsOptions from the data sources into a cache.
 */
public class InMemoryRateTheaterRepository implements RateTheaterRepository {

    public static final int DURACION_RETURN = 6000;

    public static final int DURACION_CHECK = 3500;

    /**
     * These are the action codes that postAction switches on. Any other value runs nothing.
     */
    public static final int CHECK_ACTION = 0;

    public static final int RETURN_ACTION = 1;

    public static final int ERROR_ACTION = 2;

    /**
     * Cached rating items, returned without reloading when the list is non-empty and forceUpdate
     * is false.
     */
    ArrayList<RateTheater> ratings;

    /**
     * Variable to register reference data (rateTheaterItem) Local
     */
    String[] rateTheaterItem;

    RateTheaterServiceApi rateTheaterServiceApi;

    RateTheaterLocalData rateTheaterLocalData;

    RateTheaterRepository.LoadRateTheaterItemCallback loadRateTheaterItemCallback;

    Context context;

    public InMemoryRateTheaterRepository(@NonNull RateTheaterLocalData rateTheaterLocalData,
                                         @NonNull RateTheaterServiceApi rateTheaterServiceApi) {
        this.rateTheaterLocalData = Preconditions.checkNotNull(rateTheaterLocalData);
        this.rateTheaterServiceApi = Preconditions.checkNotNull(rateTheaterServiceApi);
    }

    // Runs the given UI action on the callback after the given delay
    @Override
    public void postAction(final int action, int time, final String rating, final SendRatingUserCallback callback) {
        // The no-argument Handler binds to the calling thread's Looper, so postAction has to be
        // called from a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case CHECK_ACTION: {
                        callback.showCheck();
                    }
                    break;
                    case RETURN_ACTION: {
                        callback.showTheaterDetail(rating);
                    }
                    break;
                    // The error case shows a fixed message and then brings the button back.
                    case ERROR_ACTION: {
                        callback.onRatingUserError("Problemas al enviar la informacion");
                        callback.showButton();
                    }
                    break;
                }

            }
        }, time);
    }

    @Override
    public void getRateTheaterItems(final boolean forceUpdate, final ArrayList<RateTheater> listRateTheater, @NonNull final LoadRateTheaterItemCallback callback) {
        Preconditions.checkNotNull(callback);

        // Stored in a field because setRatingUser's service callback returns it later.
        context = callback.getContext();

        loadRateTheaterItemCallback = callback;

        // Respond immediately with cache if available and not dirty
        if (!forceUpdate && ratings != null && ratings.size() > 0) {
            callback.onRateTheaterItemLoaded(ratings);
            return;
        }

        // The code argument has no effect in the local implementation.
        rateTheaterLocalData.getRateTheaterItem("000", new RateTheaterLocalData.RateLocalCallbacks() {
            @Override
            public void onLoaded(ArrayList rateTheaterItemList) {
                //establezco valores si el listRateTheater (Valoraciones de si usuario) no es vacio
                if (listRateTheater != null && listRateTheater.size() > 0) {
                    // The caller's list is kept by reference, and the local defaults just loaded
                    // are discarded.
                    ratings = listRateTheater;
                } else {
                    ratings = rateTheaterItemList;
                }
                callback.onRateTheaterItemLoaded(ratings);
            }

            @Override
            public void onError(String error) {
                callback.onRateTheaterItemError(error);
            }

            @Override
            public Context getContext() {
                return context;
            }
        });
    }

    /**
     * place the user's rating
     */
    @Override
    public void setRatingUser(final List<RateTheater> rateTheaterList, final String theaterId,
                              final String average, final SendRatingUserCallback callback) {

        // User id and token are read from preferences on every send.
        final String iduser    = PreferencesManager.getIdUser();
        final String token     = PreferencesManager.getToken();
        boolean isFull         = true;

        // A rating of exactly 0, which is the default from the local data, blocks sending. An
        // empty list passes this check.
        for (int i = 0; i < rateTheaterList.size(); i++) {
            if (rateTheaterList.get(i).getRating() == 0) {
                isFull = false;
            }
        }
        if (isFull) {

            // Only the first four ratings are sent, so the list needs at least four items or get
            // throws IndexOutOfBoundsException. An empty list reaches this point and throws at
            // get(0).
            final double ratingOne   = rateTheaterList.get(0).getRating();
            final double ratingTwo   = rateTheaterList.get(1).getRating();
            final double ratingThree = rateTheaterList.get(2).getRating();
            final double ratingFour  = rateTheaterList.get(3).getRating();
            // average must parse as a double. A NumberFormatException here is thrown before the
            // progress indicator is shown.
            final double averageFinal     = Double.parseDouble(average);
            callback.showCirleProgress();

            rateTheaterServiceApi.setRatingUser(theaterId, iduser , token,
                    ratingOne,  ratingTwo, ratingThree, ratingFour,
                    new RateTheaterServiceApi.RateTheaterServiceCallbacks<JSONObject>() {
                @Override
                public void onSend(JSONObject json) {
                    // The saved and displayed rating is built from the values that were sent, not
                    // from the server's json reply.
                    RatingUser ratingUser   = new RatingUser(ratingOne, ratingTwo, ratingThree, ratingFour, averageFinal);
                    JSONObject jsonRating = null;
                    Gson gson              = new Gson();
                    String stringJsonRating  = gson.toJson(ratingUser);

                    // If the JSON conversion fails, jsonRating stays null and is still passed to
                    // setUserRatings.
                    try {
                        jsonRating = new JSONObject(stringJsonRating);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        PreferencesManager.setUserRatings(theaterId, jsonRating);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.showCheck();
                    callback.showTheaterDetail(stringJsonRating);
                }

                @Override
                public void onError(String error) {
                    callback.onRatingUserError("Problemas al enviar la informacion");
                    callback.showButton();

                }

                @Override
                public Context getContext() {
                    // Returns the context saved by getRateTheaterItems, which is null if that
                    // method has not run on this instance.
                    return context;
                }

                @Override
                public HashMap<String, String> getHeaders() {
                    return callback.getHeaders();
                }

            });
        } else {
            callback.showMessage("Por favor completa todas las valoraciones");
        }
    }

    @Override
    public boolean hasLocation(Location location) {
        return false;
    }

}
