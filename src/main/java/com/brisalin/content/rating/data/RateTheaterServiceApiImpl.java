/*
 * Formats the rating URL from a string resource filled with the theater id, user id, token and
 * four ratings. The request is queued on the shared Volley queue with the caller's headers. The
 * JSON reply or a flattened error string is then relayed to the callback.
 */
package com.brisalin.content.rating.data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.brisalin.R;
import com.brisalin.util.PapayaObjectRequest;

import java.util.HashMap;

import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.data.service.volley.FandangoVolleyRequest;

public class RateTheaterServiceApiImpl implements RateTheaterServiceApi {

    @Override
    public void setRatingUser(String theaterId, String userId, String token,
                              Double ratingOne, Double ratingTwo,
                              Double ratingThree, Double ratingFour, final RateTheaterServiceCallbacks callback) {
        final Context context = callback.getContext();

        // getString with arguments formats the resource as String.format does, so the resource's
        // placeholders take these seven values in this order.
        String uri     = context.getString(R.string.uriSetRatingUser,
                theaterId,
                userId, token,
                ratingOne, ratingTwo, ratingThree, ratingFour);
        String urlFull = "https://rest.service.example/" + uri;

        RequestQueue queue          = FandangoVolleyRequest.getRequestQueue(context);

        PapayaObjectRequest request = new PapayaObjectRequest(urlFull, null, callback.getHeaders(),
                new PapayaObjectRequest.PapayaRequestCallback<JSONObject>() {
                    @Override
                    public void onCompleted(JSONObject result) {
                        callback.onSend(result);
                    }

                    @Override
                    public void onError(PapayaError error) {
                        HashMap<String, String> errorInfo = error.getErrorsInDummyFormat(context);
                        // The error uses the same shape as the promotions request: title and msg
                        // joined by a dash, with a missing key printed as null.
                        String errorMessage = errorInfo.get("title") + " - " + errorInfo.get("msg");
                        callback.onError(errorMessage);
                    }
                }
        );
        request.setCacheExpiry(1 * 60 * 1000); // one minute
        queue.add(request);
    }

}
