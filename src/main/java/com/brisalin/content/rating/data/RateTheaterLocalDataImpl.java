/*
 * Builds the rating items from a string-array resource, one item per string, each starting at a
 * rating of 0.0. The items or a fixed error message go back through the callback. The code
 * argument is never read.
 */
package com.brisalin.content.rating.data;

import android.content.Context;

import com.brisalin.R;

import java.util.ArrayList;

public class RateTheaterLocalDataImpl implements RateTheaterLocalData {

    @Override
    public void getRateTheaterItem(String code, RateLocalCallbacks callback) {
        Context context = callback.getContext();

        ArrayList<RateTheater> arrayListRateTheaterItem = new ArrayList<>();
        // onLoaded runs inside the try, so an exception thrown by the callback itself is also
        // reported through onError.
        try {
            String[] ratingOptions = context.getResources().getStringArray(R.array.ratingOptions);
            for(int i = 0; i < ratingOptions.length; i++) {
                arrayListRateTheaterItem.add(new RateTheater(ratingOptions[i], 0.0));
            }
            callback.onLoaded(arrayListRateTheaterItem);

        } catch (Exception ex) {
            callback.onError("NO SE ENCONTR\u00d3 LAS OPCIONES A ELEGIR");
        }

    }

}
