/*
 * Fetches GoNow showtimes with one Volley request whose query carries the country, region, city
 * and theater-chain ids. It passes the JSON response or a one-line error message to the caller's
 * callback. The context and headers are taken from that callback, so it must supply a context
 * before the URI can be built.
 */
package com.brisalin.content.gonow.data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.brisalin.R;
import com.brisalin.util.PapayaObjectRequest;

import java.util.HashMap;

import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.data.service.volley.FandangoVolleyRequest;

public class GoNowServiceApiImpl implements GoNowServiceApi {

    @Override
    public void getGoNowMovieTimes(String countryCode, String ubigeo, String cityId, String movieTheaterChainId,
                                   final GoNowServiceCallbacks callback) {
        final Context context = callback.getContext();
        // A null id becomes an empty value rather than the text "null", so all four parameters are
        // always sent.
        String uri = "https://rest.example/" + context.getString(R.string.uriGoNow)
                + "?countryId="+(countryCode==null?"":countryCode)
                + "&regionId="+(ubigeo==null?"":ubigeo)+"&cityId="+(cityId==null?"":cityId)
                +"&movieTheaterChainId="+(movieTheaterChainId==null?"":movieTheaterChainId);

        RequestQueue queue = FandangoVolleyRequest.getRequestQueue(context);
        PapayaObjectRequest request = new PapayaObjectRequest(
                uri,
                null,
                callback.getHeaders(),
                new PapayaObjectRequest.PapayaRequestCallback<JSONObject>() {
                    @Override
                    public void onCompleted(JSONObject response) {
                        callback.onLoaded(response);
                    }

                    @Override
                    public void onError(PapayaError papayaError) {
                        HashMap<String, String> dummyInfo = papayaError.getErrorsInDummyFormat(context);
                        // The message is "title - msg" from the mapped error; a missing key
                        // appears as the word null.
                        callback.onError(dummyInfo.get("title") + " - " + dummyInfo.get("msg"));
                    }
                });
        request.setCacheExpiry(300000);
        queue.add(request);
    }
}
