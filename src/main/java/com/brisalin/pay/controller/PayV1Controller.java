/*
 * Calls nine endpoints on one REST host as asynchronous Volley requests, and each endpoint reports
 * through its own listener with a start, complete and error callback. Every public request method
 * calls its start callback first, builds the URL from a path constant plus query values, and
 * enqueues a JsonObjectRequest. That request's overrides take headers from headerBean, send the
 * fields form-encoded through PapayaUtil, and in most methods hand response headers to
 * PapayaApi.saveHeadersBrisalin. Before queueing, each method passes the URL, method name and body
 * to FandangoRequest.signRequest. The seat map, reserve, purchase and card recharge calls share
 * one lazily built queue whose HurlStack uses a TLS socket factory chosen by Android version,
 * while the other calls use FandangoVolleyRequest's queue. Replies become beans via
 * setDataWithJson, except in the two recharge calls, which pass the raw JSONObject on.
 */
package com.brisalin.pay.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.brisalin.pay.bean.CancelReserveBean;
import com.brisalin.pay.bean.InfoShowtimeBean;
import com.brisalin.pay.bean.MapMovieTimeBean;
import com.brisalin.pay.bean.PriceMovieTimeBean;
import com.brisalin.pay.bean.PurchaseBean;
import com.brisalin.pay.bean.ReserveBean;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.jalvedex.util.TLSSocketFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.api.PapayaApi;
import pe.jalvedex.bean.HeaderBean;
import pe.jalvedex.common.data.service.FandangoRequest;
import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.data.service.volley.FandangoVolleyRequest;
import pe.jalvedex.common.util.FandangoUtil;
import pe.jalvedex.common.util.PapayaUtil;

import timber.log.Timber;

/**
 * The constructor is not private, so only callers going through getInstance share one object and
 * its hurlQueue.
 */
public class PayV1Controller {

    /**
     * Each path is appended to the same base address and then to a query string built by the
     * method that uses it; every public request method uses exactly one of these constants.
     */
    private static final String URI_INFO_MOVIETIME = "pay/v1/cine/get-movie-time";
    private static final String URI_PRICES_MOVIETIME = "pay/v1/cine/get-prices";
    private static final String URI_MAP_MOVIETIME = "pay/v1/cine/get-map";
    private static final String URI_RESERVE = "pay/v1/cine/reserve";
    private static final String URI_PURCHASE = "pay/v1/cine/purchase";
    private static final String URI_FETCH = "pay/v1/cine/get-ticket";
    private static final String URI_CANCEL = "pay/v1/cine/cancel-ticket";
    private static final String URI_CINECO_RECHARGE_INFO = "identity/v2/cineco/get-cineco-card-recharge-info";
    private static final String URI_RECHARGE_CINECO_CARD = "identity/v2/cineco/recharge-cineco-card";

    /**
     * Created by the first getInstance call and reused after that, which also keeps a single
     * hurlQueue for all callers that go through it.
     */
    private static PayV1Controller payV1Controller;

    /**
     * Stays null until getHurlQueue is first called by a seat map, reserve, purchase or card
     * recharge request, and is then reused.
     */
    private RequestQueue hurlQueue;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static PayV1Controller getInstance()
    {
        if (payV1Controller == null)
            payV1Controller = new PayV1Controller();

        return payV1Controller;
    }

    /**
     * startGetInfoMovieTime runs synchronously on the calling thread before the request is built;
     * complete or error comes later from the queue.
     */
    public interface InfoShowtimeListener
    {
        void startGetInfoMovieTime();
        void onGetInfoMovietimeComplete(InfoShowtimeBean infoShowtimeBean);
        void onGetInfoMovietimeError(PapayaError error);
    }

    /**
     * The complete callback gets the raw response object rather than a bean, because
     * getCinecoRechargeInfo does no parsing of its own.
     */
    public interface CinecoRechargeInfoListener
    {
        void startGetCinecoRechargeInfo();
        void onGetCinecoRechargeInfoComplete(JSONObject response);
        void onGetCinecoRechargeInfoError(PapayaError error);
    }

    /**
     * Fetches one showtime by id and turns the reply into an InfoShowtimeBean.
     */
    public void getInfoMovieTime(final Context context, final HeaderBean headerBean, String id, final InfoShowtimeListener infoShowtimeListener ) throws JSONException {

        infoShowtimeListener.startGetInfoMovieTime();

        // id must not be null: String.concat throws NullPointerException on null, and by then
        // startGetInfoMovieTime has already been called.
        String apiUrl = "https://rest.ticketing.example/".concat(URI_INFO_MOVIETIME).concat("?id=").concat(id);
        RequestQueue queue = FandangoVolleyRequest.getRequestQueue(context);


        // A null JSON body makes Volley's JsonObjectRequest use GET, which matches the "GET"
        // passed to signRequest below.
        final JsonObjectRequest movieTime = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                InfoShowtimeBean infoShowtimeBean = new InfoShowtimeBean();
                try {
                    // The listener methods declare no checked exceptions, so only setDataWithJson
                    // can raise the JSONException caught here; a failed parse becomes a
                    // PapayaError carrying a fixed user message.
                    infoShowtimeBean.setDataWithJson(response);
                    infoShowtimeListener.onGetInfoMovietimeComplete(infoShowtimeBean);
                } catch (JSONException e) {

                    PapayaError error = new PapayaError();
                    error.setName("Error");
                    error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");

                    infoShowtimeListener.onGetInfoMovietimeError(error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts and error status codes arrive here and are wrapped by
                // PapayaError's VolleyError constructor.
                infoShowtimeListener.onGetInfoMovietimeError(new PapayaError(error));
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When a headerBean is given, its map replaces Volley's headers completely and is
                // logged through mapLog first.
                if (headerBean != null) {
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return headerBean.toHashMap();

                }

                // Without a headerBean, Volley's base getHeaders returns an empty map, so no
                // custom headers are sent.
                return super.getHeaders();
            }

            // Replaces the JSON body Volley would send with form-encoded fields; a null or empty
            // map yields null, and Volley then writes no body.
            @Override
            public byte[] getBody() {
                JSONObject extraFieldsJSON = new JSONObject();

                try {

                    Map map = PapayaUtil.jsonToHashMap(extraFieldsJSON, null);

                    if (map != null && map.size() > 0)
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());

                } catch (JSONException je) {
                    // A conversion error is only logged, and the method falls through to return
                    // null, so the request goes out with no body.
                    Log.e("PAPAYA", je.getMessage());
                }

                return null;
            }

            // Runs on a Volley worker thread before super parses the body, so headers are saved
            // even when the body then fails to parse as JSON.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // keep the session headers sent back by the server
                if (response.headers == null)
                    return super.parseNetworkResponse(response);

                PapayaApi api = PapayaApi.getInstance();
                api.saveHeadersBrisalin(context, response.headers);

                return super.parseNetworkResponse(response);
            }
        };

        // One attempt with a 60-second timeout. Zero retries send a slow or failed request
        // straight to the error listener, and the backoff multiplier then has no effect.
        movieTime.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Comes before queue.add because a dispatcher thread may send the request as soon as it is
        // queued. The body bytes come from the same getBody that Volley calls later.
        FandangoRequest.signRequest(apiUrl, "GET", headerBean, movieTime.getBody());

        queue.add(movieTime);
    }

    public interface GetPricesListener
    {
        void startGetPricesMovieTime();

        void onGetPricesComplete(PriceMovieTimeBean priceMovieTimeBean);

        void onGetPricesError(PapayaError error);
    }

    /**
     * Delegates with no extra field, so extraFieldsJSON stays empty. The request is still a POST,
     * because a non-null empty JSONObject is passed to JsonObjectRequest.
     */
    public void getPricesMovieTime(final Context context, final HeaderBean headerBean, String id, final GetPricesListener getPricesListener) throws JSONException {

        this.getPricesMovieTime( context, headerBean,  id,  null,  null, getPricesListener);
    }

    /**
     * Requests prices for showtime id. nameParameter and arrayData are sent only as a pair, as one
     * body field whose key is nameParameter.
     */
    public void getPricesMovieTime(final Context context, final HeaderBean headerBean, String id,

                                  String nameParameter,
                                  JSONArray arrayData,

                                  final GetPricesListener getPricesListener ) throws JSONException {

        getPricesListener.startGetPricesMovieTime();

        String apiUrl = "https://rest.ticketing.example/".concat(URI_PRICES_MOVIETIME).concat("?id=").concat(id);
        final JSONObject extraFieldsJSON = new JSONObject();

        // If only one of the two is given, both are ignored and the body stays empty.
        if ( nameParameter != null && arrayData != null )
            extraFieldsJSON.put(nameParameter, arrayData);

        RequestQueue queue = FandangoVolleyRequest.getRequestQueue(context);


        // The non-null extraFieldsJSON makes Volley use POST, matching signRequest below. Its JSON
        // text is never sent, because getBody is overridden.
        final JsonObjectRequest request = new JsonObjectRequest(apiUrl, extraFieldsJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PriceMovieTimeBean priceMovieTimeBean = new PriceMovieTimeBean();

                try {
                    priceMovieTimeBean.setDataWithJson(response);
                    getPricesListener.onGetPricesComplete(priceMovieTimeBean);
                } catch (JSONException e) {
                    PapayaError error = new PapayaError();
                    error.setName("Error");
                    error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");

                    getPricesListener.onGetPricesError(error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                getPricesListener.onGetPricesError(new PapayaError(error));
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headerBean != null) {
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return headerBean.toHashMap();

                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {


                try {

                    // extraFieldsJSON is final and fully filled before the request is built, so
                    // the getBody call made for signRequest and the one made by Volley see the
                    // same fields.
                    Map map = PapayaUtil.jsonToHashMap(extraFieldsJSON, null);

                    if (map != null && map.size() > 0)
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());

                } catch (JSONException je) {
                    Log.e("PAPAYA", je.getMessage());
                }

                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // keep the session headers sent back by the server
                if (response.headers == null)
                    return super.parseNetworkResponse(response);

                PapayaApi api = PapayaApi.getInstance();
                api.saveHeadersBrisalin(context, response.headers);

                return super.parseNetworkResponse(response);
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(apiUrl, "POST", headerBean, request.getBody());

        queue.add(request);
    }


    public interface GetMapMovieTimeListener
    {
        void startGetMapMovieTime();

        void onGetMapMovieTimeComplete(MapMovieTimeBean mapMovieTimeBean);

        void onGetMapMovieTimeError(PapayaError error);
    }

    /**
     * Requests the seat map for showtime id along with optional selections. Each JSONObject
     * argument is added under its own key only when it is non-null, and mobile adds "mobile" = "1"
     * only when true, so false leaves the key out.
     */
    public void getMapMovieTime(  final Context context, final HeaderBean headerBean,

                                  String id,

                                  String arrayName,
                                  JSONArray arrayData,

                                  boolean mobile,

                                  JSONObject seats,
                                  JSONObject combos,
                                  JSONObject souvenirs,
                                  JSONObject extraFields,

                                  final GetMapMovieTimeListener getMapMovieTimeListener ) throws JSONException {


        getMapMovieTimeListener.startGetMapMovieTime();

        String apiUrl = "https://rest.ticketing.example/".concat(URI_MAP_MOVIETIME).concat("?id=").concat(id);

        final JSONObject extraFieldsJSON = new JSONObject();
        // id is sent twice, once in the query string and once as a body field.
        extraFieldsJSON.put("id", id);

        if ( seats != null )
            extraFieldsJSON.put("seats", seats);

        if ( combos != null )
            extraFieldsJSON.put("combos", combos);

        if ( souvenirs != null )
            extraFieldsJSON.put("souvenirs", souvenirs);

        if ( extraFields != null )
            extraFieldsJSON.put("extraFields", extraFields);

        if ( mobile )
            extraFieldsJSON.put("mobile", "1");

        // Added last, so an arrayName equal to an earlier key ("id", "seats" and so on) replaces
        // that value.
        if ( arrayName != null && arrayData != null )
            extraFieldsJSON.put(arrayName, arrayData);

        // The queue on the stack from getHurlStack is used instead of the queue from
        // FandangoVolleyRequest.
        RequestQueue queue = getHurlQueue(context);


        final JsonObjectRequest request = new JsonObjectRequest(apiUrl, extraFieldsJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                MapMovieTimeBean mapMovieTimeBean = new MapMovieTimeBean();

                try {
                    // Any exception from setDataWithJson, not only JSONException, is turned into
                    // the fixed parse-error message.
                    mapMovieTimeBean.setDataWithJson(response);
                }catch (Exception ex){

                    PapayaError error = new PapayaError();
                    error.setName("Error");
                    error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");

                    getMapMovieTimeListener.onGetMapMovieTimeError(error);

                    return;
                }

                // Reached only after a clean parse. The return above keeps a failed parse from
                // firing both callbacks, and an exception thrown by this callback is not caught
                // here.
                getMapMovieTimeListener.onGetMapMovieTimeComplete(mapMovieTimeBean);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                PapayaError papayaError = new PapayaError(error);

                getMapMovieTimeListener.onGetMapMovieTimeError(papayaError);

            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headerBean != null) {
                    // setContentType is called on the caller's own headerBean, not on a copy,
                    // every time Volley reads the headers, before the map is taken.
                    headerBean.setContentType("application/x-www-form-urlencoded");
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return headerBean.toHashMap();

                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {

                try {

                    Map map = PapayaUtil.jsonToHashMap(extraFieldsJSON, null);

                    if (map != null && map.size() > 0)
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());

                } catch (JSONException je) {
                    Log.e("PAPAYA", je.getMessage());
                }

                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // keep the session headers sent back by the server
                if (response.headers == null)
                    return super.parseNetworkResponse(response);

                PapayaApi api = PapayaApi.getInstance();
                api.saveHeadersBrisalin(context, response.headers);

                return super.parseNetworkResponse(response);
            }
        };

        // The same single-attempt 60-second policy as the other calls that override it.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Signed as POST with the form-encoded bytes. getBody runs once here for signing and again
        // when Volley sends the request.
        FandangoRequest.signRequest(apiUrl, "POST", headerBean, request.getBody());

        // Goes to the hurl queue, whose stack uses the socket factory picked in getHurlStack.
        queue.add(request);

    }

    public interface ReserveListener
    {
        void startReserve();

        void onReserveComplete(ReserveBean reserveBean);

        void onReserveError(PapayaError error);
    }


    /**
     * Reserves without the extra array and without the mobile flag, so the body holds only id and
     * whichever of the given objects and arrays are non-null.
     */
    public void reserve( final Context context,  final HeaderBean headerBean,
                         String id,
                         JSONObject seats,
                         JSONObject combos,
                         JSONObject souvenirs,
                         JSONObject extraFields,

                         JSONArray seatNumbers,
                         JSONObject user,

                         final ReserveListener reserveListener ) throws JSONException {

        this.reserve(   context,   headerBean,
                        id,
                        seats,
                        combos,
                        souvenirs,
                        extraFields,

                        seatNumbers,
                        user,

                        null,//arrayName
                        null,//arrayData
                        false,//mobile

                        reserveListener );

    }



    /**
     * Follows the same body rules as getMapMovieTime, adds seatNumbers and user when they are
     * non-null, and parses the reply into a ReserveBean.
     */
    public void reserve( final Context context,  final HeaderBean headerBean,
                       String id,
                       JSONObject seats,
                       JSONObject combos,
                       JSONObject souvenirs,
                       JSONObject extraFields,

                       JSONArray seatNumbers,
                       JSONObject user,


                       String arrayName,
                       JSONArray arrayData,
                       boolean mobile,

                       final ReserveListener reserveListener ) throws JSONException {

        reserveListener.startReserve();

        String apiUrl = "https://rest.ticketing.example/".concat(URI_RESERVE).concat("?id=").concat(id);

        final JSONObject extraFieldsJSON = new JSONObject();
        extraFieldsJSON.put("id", id);

        if ( seats != null )
            extraFieldsJSON.put("seats", seats);

        if ( combos != null )
            extraFieldsJSON.put("combos", combos);

        if ( souvenirs != null )
            extraFieldsJSON.put("souvenirs", souvenirs);

        if ( extraFields != null )
            extraFieldsJSON.put("extraFields", extraFields);

        if ( seatNumbers != null )
            extraFieldsJSON.put("seatNumbers", seatNumbers);

        if ( user != null )
            extraFieldsJSON.put("user", user);

        if ( mobile )
            extraFieldsJSON.put("mobile", "1");

        // Put after the fixed keys, so a matching arrayName replaces one of them.
        if ( arrayName != null && arrayData != null )
            extraFieldsJSON.put(arrayName, arrayData);

        // Shares the hurl queue with getMapMovieTime, purchase and rechargeCinecoCard.
        RequestQueue queue = getHurlQueue(context);


        final JsonObjectRequest request = new JsonObjectRequest(apiUrl, extraFieldsJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                ReserveBean reserveBean = new ReserveBean();

                try {
                    reserveBean.setDataWithJson(response);
                }catch (Exception ex){

                    PapayaError error = new PapayaError();
                    error.setName("Error");
                    error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");

                    reserveListener.onReserveError(error);

                    return;
                }

                // Called only after a successful parse, because the catch above returns first.
                reserveListener.onReserveComplete(reserveBean);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                PapayaError papayaError = new PapayaError(error);

                reserveListener.onReserveError(papayaError);

            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headerBean != null) {
                    headerBean.setContentType("application/x-www-form-urlencoded");
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return headerBean.toHashMap();

                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {

                try {

                    Map map = PapayaUtil.jsonToHashMap(extraFieldsJSON, null);

                    if (map != null && map.size() > 0)
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());

                } catch (JSONException je) {
                }

                // The catch above logs nothing, so a conversion failure leaves only this null, and
                // the request is sent without a body.
                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // keep the session headers sent back by the server
                if (response.headers == null)
                    return super.parseNetworkResponse(response);

                PapayaApi api = PapayaApi.getInstance();
                api.saveHeadersBrisalin(context, response.headers);

                return super.parseNetworkResponse(response);
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(apiUrl, "POST", headerBean, request.getBody());

        queue.add(request);
    }

    public interface PurchaseListener
    {
        void startPurchase();

        void onPurchaseComplete(PurchaseBean purchaseBean);

        void onPurchaseError(PapayaError error);
    }


    /**
     * Pays for reservation id. id and secretToken go in the query string, and payment is the only
     * body field.
     */
    public void purchase( final Context context,  final HeaderBean headerBean,
                              String id,
                              String secretToken,
                              JSONObject payment,

                               final PurchaseListener purchaseListener ) throws JSONException {

        purchaseListener.startPurchase();

        // id and secretToken must both be non-null, because concat throws NullPointerException on
        // null after startPurchase has already run.
        String apiUrl = "https://rest.ticketing.example/".concat(URI_PURCHASE).concat("?id=").concat(id).concat("&secretToken=").concat(secretToken);

        final JSONObject extraFieldsJSON = new JSONObject();
        // With a null payment, Android's JSONObject.put removes the key instead of storing null,
        // which leaves extraFieldsJSON empty.
        extraFieldsJSON.put("payment", payment);

        RequestQueue queue = getHurlQueue(context);


        final JsonObjectRequest request = new JsonObjectRequest(apiUrl, extraFieldsJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                PurchaseBean purchaseBean = new PurchaseBean();

                try {
                    purchaseBean.setDataWithJson(response);
                }catch (Exception ex){

                    PapayaError error = new PapayaError();
                    error.setName("Error");
                    error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");

                    purchaseListener.onPurchaseError(error);

                    return;
                }

                purchaseListener.onPurchaseComplete(purchaseBean);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                PapayaError papayaError = new PapayaError(error);

                purchaseListener.onPurchaseError(papayaError);

            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headerBean != null) {
                    headerBean.setContentType("application/x-www-form-urlencoded");
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return headerBean.toHashMap();

                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {

                try {

                    Map map = PapayaUtil.jsonToHashMap(extraFieldsJSON, null);

                    if (map != null && map.size() > 0)
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());

                } catch (JSONException je) {
                    Log.e("PAPAYA", je.getMessage());
                }

                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // keep the session headers sent back by the server
                if (response.headers == null)
                    return super.parseNetworkResponse(response);

                PapayaApi api = PapayaApi.getInstance();
                api.saveHeadersBrisalin(context, response.headers);

                return super.parseNetworkResponse(response);
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(apiUrl, "POST", headerBean, request.getBody());

        queue.add(request);
    }

    public interface GetTicketListener
    {
        void startGetTicket();

        void onGetTicketComplete(PurchaseBean purchaseBean);

        void onGetTicketError(PapayaError error);
    }


    /**
     * Fetches a ticket and returns it as a PurchaseBean. This method sets no retry policy, so the
     * request's default policy applies, and it has no parseNetworkResponse override, so its
     * response headers never reach saveHeadersBrisalin.
     */
    public void getTicket( final Context context,  final HeaderBean headerBean,
                             final String id,
                             final String secretToken,
                             final String dbId,

                             final GetTicketListener getTicketListener ) throws JSONException {

        getTicketListener.startGetTicket();

        String apiUrl = "https://rest.ticketing.example/".concat(URI_FETCH).concat("?id=").concat(id).concat("&secretToken=").concat(secretToken);

        final JSONObject extraFieldsJSON = new JSONObject();
        // Sent under the key "dbIb", the same key cancelReserve uses. A null dbId removes the key,
        // leaving the body empty.
        extraFieldsJSON.put("dbIb", dbId);

        // Uses the FandangoVolleyRequest queue, not the hurl queue.
        RequestQueue queue = FandangoVolleyRequest.getRequestQueue(context);

        final JsonObjectRequest request = new JsonObjectRequest(apiUrl, extraFieldsJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                PurchaseBean purchaseBean = new PurchaseBean();

                try {
                    purchaseBean.setDataWithJson(response);
                    // The complete callback sits inside the try, so an exception it throws is also
                    // caught and reported through onGetTicketError.
                    getTicketListener.onGetTicketComplete(purchaseBean);
                }catch (Exception ex){

                    PapayaError error = new PapayaError();
                    error.setName("Error");
                    error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");

                    getTicketListener.onGetTicketError(error);

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                PapayaError papayaError = new PapayaError(error);
                getTicketListener.onGetTicketError(papayaError);
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headerBean != null) {
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return headerBean.toHashMap();

                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {


                try {

                    Map map = PapayaUtil.jsonToHashMap(extraFieldsJSON, null);

                    if (map != null && map.size() > 0)
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());

                } catch (JSONException je) {
                    Log.e("PAPAYA", je.getMessage());
                }

                return null;
            }
        };

        FandangoRequest.signRequest(apiUrl, "POST", headerBean, request.getBody());

        queue.add(request);
    }

    public interface CancelReserveListener
    {
        void startCancelReserve();

        void onCancelReserveComplete(CancelReserveBean cancelReserveBean);

        void onCancelReserveError(PapayaError error);
    }


    /**
     * Built like getTicket, with the default retry policy and no header saving. It returns a
     * CancelReserveBean and adds reason as a third query parameter.
     */
    public void cancelReserve( final Context context,  final HeaderBean headerBean,
                               final String id,
                               final String secretToken,
                               final String reason,
                               final String dbId,

                               final CancelReserveListener cancelReserveListener ) throws JSONException {

        cancelReserveListener.startCancelReserve();

        // reason is appended after id and secretToken as given; a null value in any of the three
        // throws NullPointerException from concat.
        String apiUrl = "https://rest.ticketing.example/".concat(URI_CANCEL).concat("?id=").concat(id).concat("&secretToken=").concat(secretToken).concat("&reason=").concat(reason);

        final JSONObject extraFieldsJSON = new JSONObject();
        extraFieldsJSON.put("dbIb", dbId);


        RequestQueue queue = FandangoVolleyRequest.getRequestQueue(context);

        final JsonObjectRequest request = new JsonObjectRequest(apiUrl, extraFieldsJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                CancelReserveBean cancelReserveBean = new CancelReserveBean();

                try {
                    cancelReserveBean.setDataWithJson(response);
                    // As in getTicket, an exception from the complete callback is caught and
                    // turned into an error callback.
                    cancelReserveListener.onCancelReserveComplete(cancelReserveBean);
                }catch (Exception ex){

                    PapayaError error = new PapayaError();
                    error.setName("Error");
                    error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");

                    cancelReserveListener.onCancelReserveError(error);

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                PapayaError papayaError = new PapayaError(error);
                cancelReserveListener.onCancelReserveError(papayaError);
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headerBean != null) {
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return headerBean.toHashMap();

                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {


                try {

                    Map map = PapayaUtil.jsonToHashMap(extraFieldsJSON, null);

                    if (map != null && map.size() > 0)
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());

                } catch (JSONException je) {
                    Log.e("PAPAYA", je.getMessage());
                }

                return null;
            }
        };

        FandangoRequest.signRequest(apiUrl, "POST", headerBean, request.getBody());

        queue.add(request);
    }


    /**
     * The queue on the stack from getHurlStack, started on the first call and kept for the later
     * ones, so its dispatcher threads are not started again on every request.
     */
    private RequestQueue getHurlQueue(final Context context) {
        // Uses the application context so the long-lived queue holds no Activity. The first
        // caller's context decides the stack, and contexts passed on later calls are ignored.
        if (hurlQueue == null)
            hurlQueue = Volley.newRequestQueue(context.getApplicationContext(), getHurlStack(context), -1);

        return hurlQueue;
    }

    /**
     * Below Lollipop (API 21) it first asks Google Play services to update the security provider
     * and then tries TLSSocketFactory; on newer versions, or when that factory cannot be built, it
     * uses createSslSocketFactory.
     */
    private HurlStack getHurlStack(final Context context) {

        //Workaround for https on some devices
        HurlStack hurlStack=null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            try {
                // installIfNeededAsync returns at once, so the stack below is built without
                // waiting for the update. On failure the error code is logged and shown as a Play
                // services notification.
                ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() { }

                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                        Timber.e("Error code " + errorCode);
                        GoogleApiAvailability.getInstance().showErrorNotification(context, errorCode);
                    }
                });
            } catch (Exception ex) {
                // An exception while starting the install is only logged, so building the stack
                // still goes on.
                Timber.e(ex.getMessage());
            }

            try {
                // The null first argument means HurlStack rewrites no URLs.
                hurlStack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        // Reached on API 21 and above, and on older devices when the TLSSocketFactory constructor
        // threw one of the two exceptions caught above.
        if (hurlStack == null) {
            hurlStack = new HurlStack(null, createSslSocketFactory());
        }

        return hurlStack;
    }

    /**
     * Builds a TLS context whose null key and trust managers let the installed providers supply
     * the defaults, seeded by a new SecureRandom. If the algorithm is missing or init fails, it
     * returns null.
     */
    private static SSLSocketFactory createSslSocketFactory() {

        SSLContext sslContext = null;
        try {

            sslContext = SSLContext.getInstance("TLS");
            // default trust managers: server certificates are verified by the system
            sslContext.init(null, null, new SecureRandom());
            return sslContext.getSocketFactory();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (KeyManagementException e) {

        }

        // A null result reaches HurlStack, which then sets no factory on HTTPS connections, so the
        // connection's default factory applies.
        return null;
    }

    public interface RechargeCinecoCardListener {
        void startRechargeCinecoCard();

        void onRechargeCinecoCardComplete(JSONObject response);

        void onRechargeCinecoCardError(PapayaError error);
    }


    /**
     * Sends a GET with userId, accessToken and cinecoCardId in the query string and no JSON body.
     * The timeout here is 30 seconds rather than 60, still with a single attempt.
     */
    public void getCinecoRechargeInfo( final Context context,  final HeaderBean headerBean,
                           final String userId,
                           final String accessToken,
                           final String cinecoCardId,

                           final CinecoRechargeInfoListener cinecoRechargeInfoListener) throws JSONException {

        cinecoRechargeInfoListener.startGetCinecoRechargeInfo();

        String apiUrl = "https://rest.ticketing.example/".concat(URI_CINECO_RECHARGE_INFO).concat("?userId=")
                .concat(userId).concat("&accessToken=").concat(accessToken).concat("&cinecoCardId=").concat(cinecoCardId);

        RequestQueue queue = FandangoVolleyRequest.getRequestQueue(context);


        final JsonObjectRequest request = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Nothing is parsed inside this try, so the error callback with the fixed
                    // parse-error message runs only if the complete callback itself throws.
                    cinecoRechargeInfoListener.onGetCinecoRechargeInfoComplete(response);
                } catch (Exception e) {

                    PapayaError error = new PapayaError();
                    error.setName("Error");
                    error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");

                    cinecoRechargeInfoListener.onGetCinecoRechargeInfoError(error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cinecoRechargeInfoListener.onGetCinecoRechargeInfoError(new PapayaError(error));
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headerBean != null) {
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return headerBean.toHashMap();

                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {
                JSONObject extraFieldsJSON = new JSONObject();

                try {

                    Map map = PapayaUtil.jsonToHashMap(extraFieldsJSON, null);

                    if (map != null && map.size() > 0)
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());

                } catch (JSONException je) {
                    Log.e("PAPAYA", je.getMessage());
                }

                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // keep the session headers sent back by the server
                if (response.headers == null)
                    return super.parseNetworkResponse(response);

                PapayaApi api = PapayaApi.getInstance();
                api.saveHeadersBrisalin(context, response.headers);

                return super.parseNetworkResponse(response);
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(apiUrl, "GET", headerBean, request.getBody());

        queue.add(request);
    }

    /**
     * Recharges a card, with userId, accessToken, cinecoCardId and amountId in the query and
     * paymentMethod as the only body field. The raw reply goes to the listener.
     */
    public void rechargeCinecoCard( final Context context,  final HeaderBean headerBean,
                                    final String userId,
                                    final String accessToken,
                                    final String cinecoCardId,
                                    final String amountId,
                                    final JSONObject paymentMethod,
                                    final RechargeCinecoCardListener rechargeCinecoCardListener ) throws JSONException {

        rechargeCinecoCardListener.startRechargeCinecoCard();

        // Built with + rather than concat, so a null value becomes the text "null" in the query
        // instead of throwing.
        String apiUrl = "https://rest.ticketing.example/" + URI_RECHARGE_CINECO_CARD + "?userId=" + userId
                                                            + "&accessToken=" + accessToken
                                                            + "&cinecoCardId=" + cinecoCardId
                                                            + "&amountId=" + amountId;

        final JSONObject extraFieldsJSON = new JSONObject();
        // A null paymentMethod removes the key, leaving no body fields.
        extraFieldsJSON.put("paymentMethod", paymentMethod);

        RequestQueue queue = getHurlQueue(context);


        final JsonObjectRequest request = new JsonObjectRequest(apiUrl, extraFieldsJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // There is no try here, so an exception thrown by onRechargeCinecoCardComplete is
                // not turned into an error callback.
                rechargeCinecoCardListener.onRechargeCinecoCardComplete(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                PapayaError papayaError = new PapayaError(error);

                rechargeCinecoCardListener.onRechargeCinecoCardError(papayaError);

            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headerBean != null) {
                    headerBean.setContentType("application/x-www-form-urlencoded");
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return headerBean.toHashMap();

                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {

                try {

                    Map map = PapayaUtil.jsonToHashMap(extraFieldsJSON, null);

                    if (map != null && map.size() > 0)
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());

                } catch (JSONException je) {
                    Log.e("PAPAYA", je.getMessage());
                }

                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // keep the session headers sent back by the server
                if (response.headers == null)
                    return super.parseNetworkResponse(response);

                PapayaApi api = PapayaApi.getInstance();
                api.saveHeadersBrisalin(context, response.headers);

                return super.parseNetworkResponse(response);
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(apiUrl, "POST", headerBean, request.getBody());

        queue.add(request);
    }

}
