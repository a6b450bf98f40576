package com.brisalin.content.promotions.data;

import android.content.Context;

import java.util.HashMap;

/**
 * Main entry point for accessing promotions data from Promotion APIs served through WS.
 */
public interface PromotionsServiceApi {

    /**
     * getHeaders and getContext are read when the request is built.
     */
    interface PromotionsServiceCallbacks<T> {

        void onLoaded(T body);

        void onError(String error);

        HashMap<String, String> getHeaders();

        Context getContext();

    }

    /**
     * Null ids are sent as empty query values rather than being left out.
     */
    void getPromotions(String countryId, String regionId, String cityId, String movieTheaterChainId, final PromotionsServiceCallbacks callback);

}
