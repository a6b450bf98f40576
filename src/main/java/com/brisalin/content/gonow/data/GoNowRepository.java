/*
 * Contract for the GoNow showtime source. A load reports through a callback that also supplies the
 * context, request headers and device location, and between loads callers read or change the sort
 * type and the audience and genre filters.
 */
package com.brisalin.content.gonow.data;

import android.content.Context;
import android.location.Location;

import java.util.HashMap;
import java.util.List;

public interface GoNowRepository {
    interface LoadGoNowMovieTimesCallback {
        void onGoNowMovieTimesLoaded(List<GoNowMovieTime> timesLoaded);
        void onGoNowMovieTimesError(String description);

        //Interfaces para pasar los datos que necesitamos que esten dentro de la clase LoadGoNowMovieTimesCallback
        Context getContext();
        HashMap<String, String> getHeaders();
        Location getCurrentLocation();
    }

    /**
     * Sort type values kept in FilterParcelable.
     */
    int SORT_BY_DISTANCE = 0;
    int SORT_BY_TIME = 1;

    void getGoNowMovieTimes(boolean forceUpdate, LoadGoNowMovieTimesCallback callback);
    void setSortType(int type);
    int getSortType();
    boolean hasLocation(Location currentLocation);
    boolean buildDatForFilters();
    FilterParcelable getFilter();
    void setAudience(TagParcelable tag);
    void setGenre(TagParcelable tag);
    void clearFilters();

}
