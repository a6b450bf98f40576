/*
 * Declares the asynchronous contract for loading promotion banners. Results return through a
 * callback that also supplies the Context and request headers the loader needs.
 */
package com.brisalin.content.promotions.data;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

import pe.jalvedex.bean.HeaderBean;

/**
 * Main entry point for accessing promotions data.
 */
public interface PromotionsRepository {

    interface LoadPromotionsCallback {

        void onPromotionsLoaded(List<PromotionBanner> promotions);

        void onPromotionsError(String error);

        HashMap<String, String> getHeaders();

        Context getContext();

    }

    /**
     * forceUpdate asks the implementation to bypass its in-memory banner list. Banners or an error
     * string are delivered only through callback.
     */
    void getPromotions(boolean forceUpdate, String movieTheaterChainId, HeaderBean headerBean, @NonNull LoadPromotionsCallback callback);

}
