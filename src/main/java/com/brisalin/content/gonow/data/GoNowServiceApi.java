package com.brisalin.content.gonow.data;

import android.content.Context;

import java.util.HashMap;

public interface GoNowServiceApi {

    /**
     * Besides the result, the caller supplies the context and the request headers the service call
     * needs.
     */
    interface GoNowServiceCallbacks<T> {
        void onLoaded(T response);
        void onError(String description);

        //Interfaces para pasar los datos que necesitamos que esten dentro de la clase GoNowServiceCallbacks
        Context getContext();
        HashMap<String, String> getHeaders();
    }

    void getGoNowMovieTimes(String countryCode, String ubigeo, String cityId, String movieTheaterChainId,
                            GoNowServiceCallbacks callback);
}
