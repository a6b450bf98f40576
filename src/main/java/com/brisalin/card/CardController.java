/*
 * Fetches and deletes a client's saved payment cards over HTTP through a shared Volley request
 * queue, and reports each outcome to a callback the caller supplies. Both request methods follow
 * the same sequence. They build a URL with a random number and the token in the query string, put
 * the same values in a JSON object, and wrap them in a JsonObjectRequest whose getBody sends them
 * form-encoded and whose getHeaders uses the HeaderBean. They then sign the request and enqueue
 * it. Results arrive later through Volley's listeners, after the method has returned.
 */
package com.brisalin.card;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.bean.HeaderBean;
import pe.jalvedex.common.data.service.FandangoRequest;
import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.data.service.volley.FandangoVolleyRequest;
import pe.jalvedex.common.util.FandangoUtil;
import pe.jalvedex.common.util.PapayaUtil;

public class CardController {
    /**
     * Single shared instance, created on the first getInstance call; the class keeps no other
     * state, so every caller works with the same stateless object.
     */
    private static CardController instancia = null;

    public static CardController getInstance() {
        if (instancia == null)
            instancia = new CardController();
        return instancia;
    }

    /**
     * Relative endpoint paths, each appended to the fixed base URL inside getCards and deleteCard.
     */
    private static final String URL_GET_CLIENTCC = "mobile/pay/ticket-get-client-cc";
    private static final String URL_DELETE_CLIENTCC = "mobile/pay/ticket-delete-client-cc";

    /**
     * Requests the saved cards for token and passes the "cc" array to onComplete; a network
     * failure, or a response lacking that array, goes to onError with a message string.
     */
    public void getCards(Context context, String token, HeaderBean headerBean, final GetCardsCallback getCardsCallback) {
        Random r = new Random();
        // nextInt(89999) yields 0..89998, so randomNumber lies in 10000..99998 and always has five
        // digits; for example, a draw of 0 becomes 10000.
        int randomNumber = r.nextInt(99999 - 10000) + 10000;
        String webServiceUrl = "https://rest.service.example/".concat(URL_GET_CLIENTCC);
        // The token is concatenated into the query string without URL encoding, and it is also
        // sent again in the body built below.
        String url = webServiceUrl + "?randomNumber=" + Integer.toString(randomNumber) + "&token=" + token;
        RequestQueue queue = FandangoVolleyRequest.getRequestQueue(context);

        // A non-null JSON object makes Volley's JsonObjectRequest use POST; getBody below replaces
        // the default JSON body with a form-encoded one built from these same fields.
        final JSONObject parameter = new JSONObject();
        try {
            // With a null token, org.json's put removes the key instead of storing it, so the
            // object stays empty and getBody sends no body.
            parameter.put("token", token);
        }
        catch (JSONException e) {
        }
        JsonObjectRequest request = new JsonObjectRequest(url, parameter,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    JSONArray jsonCards = null;
                    try {
                        // A response without the "cc" array goes to onError with the parsing
                        // message.
                        jsonCards = jsonObject.getJSONArray("cc");
                        getCardsCallback.onComplete(jsonCards);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        getCardsCallback.onError("Ha ocurrido un error al interpretar los datos del servidor, por favor vuelve a intentarlo mas tarde");
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // PapayaError converts the Volley error into the message string handed to the
                    // callback.
                    PapayaError papayaError = new PapayaError(volleyError);
                    String err = papayaError.getMessage();
                    getCardsCallback.onError(err);

                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The bean's content type is overwritten to form-urlencoded on every call so that
                // it matches getBody's encoding; without a bean, Volley's default headers are
                // used.
                if(headerBean!=null){
                    headerBean.setContentType("application/x-www-form-urlencoded");
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return  headerBean.toHashMap();
                } else
                    return super.getHeaders();
            }
            @Override
            public byte[] getBody() {
                try{
                    // Flattens the JSON parameters to a string map and form-encodes it with the
                    // request's params encoding; an empty map or a JSONException returns null,
                    // meaning no body is sent.
                    Map<String, String> map = PapayaUtil.jsonToHashMap(parameter, null);
                    if (map != null && map.size() > 0) {
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());
                    }
                }
                catch (JSONException e){
                }
                return null;
            }
        };

        // 60-second timeout with zero retries, so a request that times out goes straight to the
        // error listener instead of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // signRequest receives the URL, the POST method, the header bean and the exact bytes
        // getBody produces, and it runs before the request is enqueued.
        FandangoRequest.signRequest(url, "POST", headerBean, request.getBody());
        queue.add(request);
    }

    /**
     * Deletes card cardId for token, sending both in the query string and in the form body. A
     * "status" of true passes the whole response to onComplete; a false status sends the server's
     * "msg" to onError, or a default text when that message is empty.
     */
    public void deleteCard(Context context, String token, String cardId, HeaderBean headerBean, final DeleteCardCallback deleteCardCallback) {
        Map<String, String> map = new HashMap<String, String>();

        Random r = new Random();
        int randomNumber = r.nextInt(99999 - 10000) + 10000;
        String webServiceUrl = "https://rest.service.example/".concat(URL_DELETE_CLIENTCC);
        String url = webServiceUrl
                + "?randomNumber=" + Integer.toString(randomNumber)
                + "&token=" + token
                + "&ccId=" + cardId
        ;
        RequestQueue queue = FandangoVolleyRequest.getRequestQueue(context);


        final JSONObject parameter = new JSONObject();

        try {
            parameter.put("token", token);
            parameter.put("ccId", cardId);
        }
        catch (JSONException e) {
        }


        JsonObjectRequest request = new JsonObjectRequest(url, parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try{
                            // getBoolean throws when "status" is missing or not boolean, and
                            // getString throws when "msg" is missing, so both cases reach the
                            // catch below and report the parsing message.
                            boolean status = jsonObject.getBoolean("status");
                            if(!status){
                                String messageServer = jsonObject.getString("msg");
                                String messageDefault = "Ha ocurrido un error en el servidor, por favor intenta nuevamente o m\u00e1s tarde.";
                                // org.json's getString never returns null, so in practice only an
                                // empty "msg" switches to the default text.
                                String messageError = messageServer!=null && !messageServer.equalsIgnoreCase("")
                                        ? messageServer : messageDefault;
                                deleteCardCallback.onError(messageError);
                            }else{
                                deleteCardCallback.onComplete(jsonObject);
                            }
                        }catch (Exception ex){
                            String messageError = "Ha ocurrido un error al interpretar los datos del servidor, por favor vuelve a intentarlo mas tarde";
                            deleteCardCallback.onError(messageError);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        PapayaError papayaError = new PapayaError(volleyError);
                        String err = papayaError.getMessage();
                        deleteCardCallback.onError(err);

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if(headerBean!=null){
                    headerBean.setContentType("application/x-www-form-urlencoded");
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return  headerBean.toHashMap();
                } else
                    return super.getHeaders();
            }
            @Override
            public byte[] getBody() {
                try{
                    Map<String, String> map = PapayaUtil.jsonToHashMap(parameter, null);
                    if (map != null && map.size() > 0) {
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());
                    }
                }
                catch (JSONException e){
                }
                return null;
            }
        };

        // Same single-attempt, 60-second policy as getCards.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FandangoRequest.signRequest(url, "POST", headerBean, request.getBody());
        queue.add(request);
    }

    /**
     * Receives the result of getCards: either the raw "cc" array or an error message.
     */
    public interface GetCardsCallback {
        void onComplete(JSONArray response);
        void onError(String error);
    }

    /**
     * Receives the result of deleteCard: either the full response object when status is true, or a
     * message string.
     */
    public interface DeleteCardCallback {
        void onComplete(JSONObject response);
        void onError(String error);
    }
}
