/*
 * Builds the promotions URL from the location ids and the chain id, and queues a JSON request on
 * the shared Volley queue with the caller's headers. The outcome goes back through the caller's
 * callbacks. Success passes the JSON body through unchanged, and failure is flattened to one
 * title-and-message string.
 */
package com.brisalin.content.promotions.data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.brisalin.R;
import com.brisalin.util.PapayaObjectRequest;

import java.util.HashMap;

import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.data.service.volley.FandangoVolleyRequest;

public class PromotionsServiceApiImpl implements PromotionsServiceApi {

    @Override
    public void getPromotions(String countryId, String regionId, String cityId, String movieTheaterChainId, final PromotionsServiceCallbacks callback) {

        final Context context = callback.getContext();
        // Each null id becomes an empty value, so the query always carries all four keys. Non-null
        // values are appended exactly as given.
        String url = new StringBuilder()
                .append("https://rest.service.example/").append(context.getString(R.string.uriPromotions))
                .append("?countryId=").append(countryId != null ? countryId : "")
                .append("&regionId=").append(regionId != null ? regionId : "")
                .append("&cityId=").append(cityId != null ? cityId : "")
                .append("&movieTheaterChainId=").append(movieTheaterChainId != null ? movieTheaterChainId : "")
                .toString();

        // The queue is fetched on each call from the shared helper, using the callback's context.
        RequestQueue queue            = FandangoVolleyRequest.getRequestQueue(context);
        PapayaObjectRequest request   = new PapayaObjectRequest(url, null, callback.getHeaders(),
                new PapayaObjectRequest.PapayaRequestCallback<JSONObject>() {
                    @Override
                    public void onCompleted(JSONObject result) {
                        callback.onLoaded(result);
                    }

                    @Override
                    public void onError(PapayaError error) {
                        HashMap<String, String> errorInfo = error.getErrorsInDummyFormat(context);
                        // Example: a title of Timeout and a msg of Try again give "Timeout - Try
                        // again". A key missing from the map appears as the text null.
                        String errorMessage = errorInfo.get("title") + " - " + errorInfo.get("msg");
                        callback.onError(errorMessage);
                    }
                }
        );
        request.setCacheExpiry(10 * 60 * 1000); // 10 minutes
        queue.add(request);
    }
}
