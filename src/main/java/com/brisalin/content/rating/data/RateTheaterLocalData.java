/*
 * Declares a loader for the rating items. The list of items is delivered through a callback that
 * also supplies the Context.
 */
package com.brisalin.content.rating.data;

import android.content.Context;

import java.util.ArrayList;

public interface RateTheaterLocalData {

    interface RateLocalCallbacks<T> {

        void onLoaded(ArrayList<RateTheater> arrayListRateTheaterItem);

        void onError(String error);

        Context getContext();

    }

    void getRateTheaterItem(String code, RateLocalCallbacks callback);

}
