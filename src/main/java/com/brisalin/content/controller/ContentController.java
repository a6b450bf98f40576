/*
 * Wraps a films REST API in one shared controller that sends Volley GET requests and reports back
 * through per-call listener interfaces. Each public request method builds a URL from a string
 * resource and the fixed API base, attaches the caller's HeaderBean as headers, signs the request
 * and adds it to the context's request queue. Most of them also set a 60-second, no-retry policy.
 * Responses are handed over either as raw JSON or after being parsed or persisted through DAOs,
 * Gson or PreferencesManager, and failures are mapped to PapayaError. Several requests stretch
 * Volley's cache entries with enforceClientCaching, so their results can be served from the client
 * cache for five minutes.
 */
package com.brisalin.content.controller;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brisalin.R;
import com.brisalin.content.bean.ComingSoon;
import com.brisalin.content.bean.Movie;
import com.brisalin.content.bean.News;
import com.brisalin.content.bean.Person;
import com.brisalin.content.bean.Theater;
import com.brisalin.content.bean.TheaterChainCard;
import com.brisalin.content.dao.ComingSoonDao;
import com.brisalin.content.dao.TheaterDao;
import com.brisalin.manager.PreferencesManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvedex.util.PapayaUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.api.PapayaApi;
import pe.jalvedex.bean.HeaderBean;
import pe.jalvedex.common.data.service.FandangoRequest;
import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.util.FandangoUtil;

/**
 * Instances hold no fields of their own; each request method keeps its arguments inside the
 * anonymous Volley callbacks it creates, so calls only share the request queue and
 * PreferencesManager.
 */
public class ContentController {

    /**
     * Client-side cache lifetime in milliseconds: 300000 ms is 5 minutes. getClientCacheExpiry
     * returns it and enforceClientCaching adds it to the current time.
     */
    protected static final int defaultClientCacheExpiry = 300000;
    private static ContentController contentController;

    /**
     * Creates the shared instance lazily on the first call; later calls return that same object.
     */
    public static ContentController getInstance() {
        if (contentController == null) {
            contentController = new ContentController();
        }
        return contentController;
    }

    /**
     *  Service used to access the theaters of a location, without coordinates
     *
     * @param context
     * @param headerBean:				object that contains the headers
     * @param locationId:				Current locationId where the movie list will be accessed
     * @param theatersByLocationListener: listener of request
     */
    public void getTheatersByLocation(final Context context, final HeaderBean headerBean,
                                      final String locationId, final TheatersByLocationListener theatersByLocationListener) {

        // Passes 0 for both coordinates, which the full overload treats as no position, so no
        // latitude or longitude is added to the URL.
        getTheatersByLocation(context, headerBean, 0d, 0d, locationId, theatersByLocationListener);
    }

    /**
     *  Service used to access the theaters filtered by distance
     *
     * @param context
     * @param headerBean:				object that contains the headers
     * @param latitude: 				current latitude in the world
     * @param longitude: 				current longitude in the world
     * @param locationId:				Current locationId where the movie list will be accessed
     * @param theatersByLocationListener: listener of request
     */
    public void getTheatersByLocation(final Context context, final HeaderBean headerBean, final double latitude, final double longitude,
                                      final String locationId, final TheatersByLocationListener theatersByLocationListener) {

        // The resource receives locationId as its only format argument, and the result is joined
        // to the API base with a slash.
        String route = context.getString(R.string.uriFirstTime, locationId);
        String url = "https://api.films.example" + "/" + route;
        // Coordinates are appended only when both are non-zero, so a position with either value
        // exactly 0 is sent without coordinates. Each parameter is appended with a leading &.
        if(latitude != 0d && longitude != 0d){
            url += "&latitude=" + String.valueOf(latitude) + "&longitude=" + String.valueOf(longitude);
        }
        // The queue comes from PapayaUtil for this context; nothing is sent until the request is
        // added at the end of the method.
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {
                        try {
                            // parseTheaters writes location data to preferences and persists the
                            // theaters before it returns the list. Any exception it raises,
                            // including JSONException, ends in the catch below.
                            List<Theater> theaters = parseTheaters(context, data);
                            theatersByLocationListener.onTheatersByLocationListenerComplete(theaters);

                        } catch (Exception e) {
                            // Parse failures here get a fixed Spanish user-facing message set by
                            // name and text, instead of the setErrorParse marker that most other
                            // requests in this class use.
                            PapayaError error = new PapayaError();
                            error.setName("Error");
                            error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");
                            theatersByLocationListener.onTheatersByLocationListenerError(error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Network and HTTP failures are wrapped in a PapayaError built directly from the
                // VolleyError.
                theatersByLocationListener.onTheatersByLocationListenerError(new PapayaError(volleyError));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // With a HeaderBean, its map replaces Volley's default headers entirely and is
                // also logged; toHashMap runs twice, once for the log and once for the returned
                // map. Without one, Volley's default empty header map is used.
                if (headerBean != null) {
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return headerBean.toHashMap();
                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {

                try {

                    // The body is derived from a freshly created, empty JSON object. Bytes are
                    // returned only when the converted map is non-null and has entries; otherwise
                    // the GET carries a null body.
                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the raw bytes with the charset named in the response headers,
                    // falling back to UTF-8. Parsing here instead of in JsonObjectRequest lets the
                    // cache entry be adjusted before delivery.
                    String json = new String( response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // The entry built from the server's cache headers passes through
                    // enforceClientCaching, so the response stays cached for the client expiry
                    // when the server gave no entry or an already expired one.
                    return Response.success(new JSONObject(json),
                            enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
                }catch (Exception e) {
                    // Any failure, such as a body that is not JSON, falls back to
                    // JsonObjectRequest's own parsing. That parsing reports its own parse error
                    // and skips the client cache adjustment.
                    e.printStackTrace();
                    return super.parseNetworkResponse(response);
                }
            }
        };
        // 60-second socket timeout with zero retries, so a slow server produces a single error
        // callback instead of repeated sends.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Signing happens before queuing and uses the same url string and getBody result that the
        // request itself will send.
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    public void getTheaters(final Context context, final HeaderBean headerBean,
                            String locationId, String cityId, final boolean isCache, final TheatersListener theatersListener) {

        // The start callback fires synchronously before the URL is built, so the listener hears
        // about the request even if building the route later throws.
        theatersListener.startTheatersListener();
        // A null region or city id becomes an empty parameter value rather than the text null. The
        // other resource arguments are fixed literal strings.
        String route = "https://api.films.example/" + context.getString(R.string.uriGetMovieTheaters, "0", "0", "0", "1", "1") +"&regionId=" + (locationId != null ? locationId : "") + "&cityId=" + (cityId != null ? cityId : "");
        // When caching is not wanted, _cache=false is appended to the query, and
        // parseNetworkResponse below then also skips the client cache adjustment.
        if(!isCache){
            route+="&_cache=false";
        }
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(route, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {
                        try {

                            // The raw response is persisted through TheaterDao first. If saving
                            // reports false, the thrown exception routes to the parse-error
                            // callback and the listener never receives the data.
                            TheaterDao theaterDao = new TheaterDao();
                            boolean isSave = theaterDao.saveAsJson(context, data);
                            if(!isSave){
                                throw new Exception();
                            }

                            // The listener receives the same JSON that was just saved, not parsed
                            // objects.
                            theatersListener.onTheatersListenerComplete(data);

                        } catch (Exception e) {
                            PapayaError error = new PapayaError();
                            // setErrorParse marks the PapayaError as a parsing failure; both a
                            // failed save and any exception from the DAO end here.
                            error.setErrorParse();
                            theatersListener.onTheatersListenerError(error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                theatersListener.onTheatersListenerError(new PapayaError(volleyError));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Same header rule as the other requests: the HeaderBean map, logged and returned,
                // or Volley's empty default.
                if (headerBean != null) {
                    FandangoUtil.mapLog(headerBean.toHashMap());
                    return headerBean.toHashMap();
                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {

                try {

                    // As in every request here, the body starts from an empty JSON object and is
                    // only encoded when the converted map has entries.
                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // With isCache false the default parsing is used, so only the server's own
                    // cache headers decide whether and how long the response is cached.
                    if(!isCache) {
                        return super.parseNetworkResponse(response);
                    }
                    String json = new String( response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(json),
                            enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
                }catch (Exception e) {
                    e.printStackTrace();
                    return super.parseNetworkResponse(response);
                }
            }
        };
        // One attempt with a 60-second timeout, matching the other theater requests.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FandangoRequest.signRequest(route, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    public void getTheatersByChain(final Context context, final HeaderBean headerBean,
                                   String locationId, String cityId, String chainId, final boolean isCache,  final TheatersByChainListener theatersByChainListener) {

        // Same flow as getTheaters with a chain filter added, but the success path also turns the
        // saved JSON into chain cards.
        theatersByChainListener.startTheatersByChainListener();
        // A null chain id becomes an empty movieTheaterChainId value, like the region and city ids
        // before it.
        String route = "https://api.films.example/" + context.getString(R.string.uriGetMovieTheaters, "0", "0", "0", "1", "1") +"&regionId=" + (locationId != null ? locationId : "") + "&cityId=" + (cityId != null ? cityId : "") + "&movieTheaterChainId=" + (chainId != null ? chainId : "");
        if(!isCache){
            route+="&_cache=false";
        }
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(route, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {
                        try {

                            TheaterDao theaterDao = new TheaterDao();
                            // A false save result throws before any parsing, so the listener only
                            // gets cards for data that was stored.
                            boolean isSave = theaterDao.saveAsJson(context, data);
                            if(!isSave){
                                throw new Exception();
                            }
                            // A separate TheaterDao instance parses the saved response into chain
                            // cards for the listener.
                            List<TheaterChainCard> theaterChainCards = new TheaterDao().parseJsonTheatersChainByRegion(context, data);
                            theatersByChainListener.onTheatersByChainListenerComplete(theaterChainCards);

                        } catch (Exception e) {
                            PapayaError error = new PapayaError();
                            error.setErrorParse();
                            // Both a failed save and a card-parsing exception reach the listener
                            // as the same parse error.
                            theatersByChainListener.onTheatersByChainListenerError(error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                theatersByChainListener.onTheatersByChainListenerError(new PapayaError(volleyError));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Mirrors getTheaters: without caching, the default parse leaves the server's
                    // cache headers as they are.
                    if(!isCache) {
                        return super.parseNetworkResponse(response);
                    }
                    String json = new String( response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(json),
                            enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
                }catch (Exception e) {
                    e.printStackTrace();
                    return super.parseNetworkResponse(response);
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Signed with the final route, including the optional _cache parameter.
        FandangoRequest.signRequest(route, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    public void getTheatersByCity(final Context context, final HeaderBean headerBean,
                                                     String locationId, String cityId, final boolean isCache, final TheatersByCityListener theatersByCityListener) {

        // Start callback runs before the route is formatted.
        theatersByCityListener.startTheatersByCityListener();
        // The region slot is left empty.
        String route = context.getString(R.string.uriTheaters, locationId, cityId, "");
        // locationId and cityId are passed to the resource as given, and the API base is joined
        // with a slash. In getTheatersByRegion the same resource receives regionId first and
        // countryId third.
        String url = "https://api.films.example" + "/" + route;

        // Same cache flag handling as getTheaters: a query flag plus the default parse.
        if(!isCache){
            url+="&_cache=false";
        }
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {
                        try {

                            TheaterDao theaterDao = new TheaterDao();
                            // The response is saved before the listener is told, as in
                            // getTheaters; a false result becomes a parse error.
                            boolean isSave = theaterDao.saveAsJson(context, data);
                            if(!isSave){
                                throw new Exception();
                            }
                            // Completion carries the raw JSON that was saved.
                            theatersByCityListener.onTheatersByCityListenerComplete(data);

                        } catch (Exception e) {
                            PapayaError error = new PapayaError();
                            error.setErrorParse();
                            theatersByCityListener.onTheatersByCityListenerError(error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                theatersByCityListener.onTheatersByCityListenerError(new PapayaError(volleyError));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Without caching, no client cache entry is forced for this city query.
                    if(!isCache) {
                        return super.parseNetworkResponse(response);
                    }
                    String json = new String( response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(json),
                            enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
                }catch (Exception e) {
                    e.printStackTrace();
                    return super.parseNetworkResponse(response);
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Signed with the final url, including any _cache flag.
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }


    /**
     *  Service used to get all theaters of a region
     * @deprecated
     * @param context
     * @param headerBean: object that contains the headers
     * @param countryId: country in which we want to get the theatres
     * @param regionId: Region in which we want to get the theatres
     * @param theatersByRegionListener
     *
     */
    @Deprecated
    public void getTheatersByRegion(final Context context, final HeaderBean headerBean,
                                                     final String countryId, final String regionId, final TheatersByRegionListener theatersByRegionListener) {

        // The start callback fires first. The resource then receives regionId, an empty second
        // value and countryId, and includeChains=1 is appended.
        theatersByRegionListener.startTheatersByRegionListener();
        String route = context.getString(R.string.uriTheaters, regionId, "", countryId);
        String url = "https://api.films.example" + "/" + route + "&includeChains=1";
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {
                        try {
                            TheaterDao theaterDao = new TheaterDao();
                            // There is no save step here: the response is only parsed into chain
                            // cards, and any exception becomes the fixed Spanish message.
                            List<TheaterChainCard> theaterChainCards = theaterDao.parseJsonTheatersChainByRegion(context, data);
                            theatersByRegionListener.onTheatersByRegionListenerComplete(theaterChainCards);
                        } catch (Exception e) {
                            PapayaError error = new PapayaError();
                            error.setName("Error");
                            error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");
                            theatersByRegionListener.onTheatersByRegionError(error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // HTTP and network failures pass through as PapayaError built from the
                // VolleyError.
                theatersByRegionListener.onTheatersByRegionError(new PapayaError(volleyError));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }
        };
        // Without a parseNetworkResponse override, this request uses JsonObjectRequest's parsing,
        // so the client cache extension does not apply.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    /**
     * Resolves to the eight-argument overload: regionId is empty, locationId fills the city slot,
     * chainId is empty, includeAll is false and caching stays on.
     */
    public void getBillboardByRegion(final Context context, final HeaderBean headerBean, final String locationId, final GetBillboardListener getBillboardListener) {
        getBillboard(context, headerBean, "", locationId, "", false, true, getBillboardListener);
    }

    /**
     * locationId fills the region slot here and the city is empty; chainId, includeAll and isCache
     * are passed through.
     */
    public void getBillboardByChain(final Context context, final HeaderBean headerBean, final String locationId, final String chainId, final boolean includeAll, final boolean isCache, final GetBillboardListener getBillboardListener) {
        getBillboard(context, headerBean, locationId, "", chainId, includeAll, isCache, getBillboardListener);
    }

    /**
     * With seven arguments the region is null, which the full overload turns into an empty value.
     */
    public void getBillboard(final Context context, final HeaderBean headerBean, final String cityId, final String chainId, final boolean includeAll, final boolean isCache, final GetBillboardListener getBillboardListener) {
        getBillboard(context, headerBean, null, cityId, chainId, includeAll, isCache, getBillboardListener);
    }

    public void getBillboard(final Context context, final HeaderBean headerBean, final String regionId, final String cityId, final String chainId, final boolean includeAll, final boolean isCache, final GetBillboardListener getBillboardListener) {

        // Start callback is invoked before the URL is built.
        getBillboardListener.startGetBillboardListener();
        // Resource arguments in order are region, chain, includeAll as 1 or 0, then city. For
        // example, getBillboardByChain with locationId "15", chainId "7", includeAll true formats
        // "15", "7", "1", "".
        String route = context.getString(R.string.uriGetBillboard, regionId != null? regionId:"", chainId != null? chainId:"", includeAll?"1":"0", cityId != null? cityId:"");
        String url = "https://api.films.example/" + route;
        // Disabling the cache both adds the query flag and selects the default parse below.
        if(!isCache){
            url+="&_cache=false";
        }
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {
                        // The listener gets the raw JSON first and the fetch date is recorded
                        // afterwards, so an exception thrown by the listener leaves the previously
                        // stored date in place.
                        getBillboardListener.onGetBillboardListenerComplete(data);
                        // getCurrentDate returns null if any step fails, and that null is what
                        // gets stored.
                        PreferencesManager.setLastFetchBillboard(getCurrentDate());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getBillboardListener.onGetBillboardListenerError(new PapayaError(error));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Same cache choice as the theater requests: default parsing when isCache is
                    // false.
                    if(!isCache) {
                        return super.parseNetworkResponse(response);
                    }
                    String json = new String( response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(json),
                            enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
                }catch (Exception e) {
                    e.printStackTrace();
                    return super.parseNetworkResponse(response);
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    /**
     * Returns the current UTC day as dd-MM-yyyy, or null when any step throws.
     */
    private String getCurrentDate(){
        String currentDate = null;
        try{
            // The Calendar's time zone does not affect getTime(); Date.toString then renders that
            // instant in the device's default zone.
            String dateString = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime().toString();

            // This reads back the text form of Date.toString(), English in the default time zone.
            // For example, "Tue Jun 21 09:05:00 COT 2014" parses to that instant and the UTC
            // format below gives "21-06-2014".
            Date date = new SimpleDateFormat("EE MMM dd HH:mm:ss zz yyy", Locale.US).parse(dateString);


            // Formatting in UTC means the result is the UTC day, which can differ from the local
            // day near midnight.
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy");
            dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            currentDate = dayFormat.format(date);
        }catch(Exception e){
        }
        return currentDate;
    }

    public void getComingSoon(final Context context, final HeaderBean headerBean,
                              final String locationId, final GetComingSoonListener getComingSoonListener) {
        // Neither chain nor city filter: both are null, which the chain overload turns into empty
        // values.
        getComingSoonByChain(context, headerBean, locationId, null, null, getComingSoonListener);
    }

    public void getComingSoon(final Context context, final HeaderBean headerBean, final String locationId,
                              final String chainId, final String cityId, final GetComingSoonListener getComingSoonListener) {
        // Passes every argument through unchanged to getComingSoonByChain.
        getComingSoonByChain(context, headerBean, locationId, chainId, cityId, getComingSoonListener);
    }

    public void getComingSoonByChain(final Context context, final HeaderBean headerBean,
                                     final String locationId, final String chainId, final String cityId, final GetComingSoonListener getComingSoonListener) {

        // Start callback fires before the URL is built.
        getComingSoonListener.startGetComingSoonListener();
        // locationId is passed as given; a null chain or city id becomes an empty value.
        String route = context.getString(R.string.urlComingSoon, locationId, chainId != null? chainId:"", cityId != null? cityId:"");
        String url = "https://api.films.example/" + route;
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {

                        // The DAO persists and parses the response in one call; the listener
                        // receives its ComingSoon result together with the raw JSON.
                        ComingSoonDao soonDao = new ComingSoonDao();
                        ComingSoon comingSoon = soonDao.saveAll(context, data);
                        getComingSoonListener.onGetComingSoonListenerComplete(comingSoon, data);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getComingSoonListener.onGetComingSoonListenerError(new PapayaError(error));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }

        };
        // No parseNetworkResponse override here, so default Volley parsing and the server's cache
        // headers apply.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    public void getMovieTheaterForUser(final Context context, final HeaderBean headerBean, String userId, String theaterId, final GetMovieTheaterListener getMovieTheaterListener){

        // The path built from the user and theater ids is used directly as the link, so the
        // request URL is the API base plus this path.
        String path = context.getString(R.string.uriPath, userId, theaterId);
        getMovieTheater(context, headerBean, userId, path, theaterId, getMovieTheaterListener);
    }

    public void getMovieTheater(final Context context, final HeaderBean headerBean, String userId, String link, final GetMovieTheaterListener getMovieTheaterListener){

        // Wraps link in the uriGetMovieTheater resource together with the user id, then passes a
        // null theater id.
        String path = context.getString(R.string.uriGetMovieTheater, userId, link);
        getMovieTheater(context, headerBean, userId, path, null, getMovieTheaterListener);
    }

    public void getMovieTheater(final Context context, final HeaderBean headerBean, String userId, String link, String theaterId, final GetMovieTheaterListener getMovieTheaterListener) {

        // The URL is the API base plus link, so link must be a relative route like the ones the
        // two overloads above build.
        String url = "https://api.films.example/" + link;

        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {
                        try {
                            // Raw JSON is handed over; the catch only turns an exception thrown by
                            // the listener call itself into a parse error.
                            getMovieTheaterListener.onGetMovieTheaterComplete(data);
                        } catch (Exception e) {
                            PapayaError error = new PapayaError();
                            error.setErrorParse();
                            getMovieTheaterListener.onGetMovieTheaterError(error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                getMovieTheaterListener.onGetMovieTheaterError(new PapayaError(volleyError));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // This request has no isCache flag, so the client cache adjustment is applied
                    // whenever the body parses as JSON.
                    String json = new String( response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(json),
                            enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
                }catch (Exception e) {
                    e.printStackTrace();
                    return super.parseNetworkResponse(response);
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }


    /**
     * Get movie times without filtering by chain
     *
     * @param context
     * @param headerBean
     * @param locationId
     * @param cityId
     * @param link
     * @param date
     * @param movieId
     * @param getMovieTimesListener
     */
    public void getMovieTimes(final Context context, final HeaderBean headerBean, String locationId, String cityId, String link,
                              String date, String movieId, final GetMovieTimesListener getMovieTimesListener){
        // A null chainId means no chain filter; the full overload turns it into an empty value.
        getMovieTimes(context, headerBean, locationId, cityId, null, link, date, movieId, getMovieTimesListener);
    }

    /**
     *  Requests the movie times of a movie
     *
     * @param context
     * @param headerBean:				object that contains the headers
     * @param locationId:				Current locationId where the movie list will be accessed
     * @param cityId:                   City in which we want to search the theaters
     * @param chainId:					Id of the chain of theaters
     * @param link:						Url that contain cityId, theaterName, theaterId, date, movieName and movieId.
     *                                  It is usually provided by the getMovieTheater service.
     * @param date:						(Optional) Date in which we want to get the movie details (Ex: 2014-06-21)
     * @param movieId:					Movie id for which we need to get the movie details
     * @param getMovieTimesListener:	listener of request
     */
    public void getMovieTimes(final Context context, final HeaderBean headerBean, final String locationId, final String cityId, final String chainId,
                              String link, String date, String movieId, final GetMovieTimesListener getMovieTimesListener) {

        // Start callback fires before the route is formatted.
        getMovieTimesListener.startGetMovieTimes();
        // Resource arguments in order are region, city, link, date, movieId and chain; every one
        // except movieId becomes empty when null. For example, a null date with movieId "42"
        // formats region, city, link, "", "42", chain.
        String route = context.getString(R.string.uriGetMovieTimes, (locationId != null ? locationId:""), (cityId!= null ? cityId:""), (link!= null ? link:""), date== null? "" : date, movieId, (chainId != null ? chainId:""));
        String url = "https://api.films.example/" + route;
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {
                        try {
                            // As in getMovieTheater, the catch only sees exceptions from the
                            // listener call.
                            getMovieTimesListener.onGetMovieTimesComplete(data);
                        } catch (Exception e) {
                            PapayaError error = new PapayaError();
                            error.setErrorParse();
                            getMovieTimesListener.onGetMovieTimesError(error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                getMovieTimesListener.onGetMovieTimesError(new PapayaError(volleyError));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String( response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // Movie times also get the five-minute client cache window when the server
                    // gave no valid entry.
                    return Response.success(new JSONObject(json),
                            enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
                }catch (Exception e) {
                    e.printStackTrace();
                    return super.parseNetworkResponse(response);
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    /**
     * Before persisting, copies optional top-level fields into preferences: closestCityId as a
     * string, and chain, countries, regions and cities as JSON text. A key is written only when it
     * is present and not JSON null, so absent keys keep their earlier stored values.
     */
    private List<Theater> parseTheaters(Context context, JSONObject json) throws JSONException {

        if(json.has("closestCityId") && !json.isNull("closestCityId")) {
            PreferencesManager.setData("location_id", json.getString("closestCityId"));
        }
        // getJSONObject throws JSONException when the value is not an object. That aborts the
        // parse before any theaters are saved, while the keys already written stay written.
        if(json.has("chain") && !json.isNull("chain")) {
            PreferencesManager.setData("chain_entity", json.getJSONObject("chain").toString());
        }
        if(json.has("countries") && !json.isNull("countries")) {
            PreferencesManager.setData("countries_entities", json.getJSONObject("countries").toString());
        }
        if(json.has("regions") && !json.isNull("regions")) {
            PreferencesManager.setData("regions_entities", json.getJSONObject("regions").toString());
        }
        if(json.has("cities") && !json.isNull("cities")) {
            PreferencesManager.setData("cities_entities", json.getJSONObject("cities").toString());
        }
        // The DAO both stores the theaters and returns them; its list is what the location
        // listener receives.
        TheaterDao theaterDao = new TheaterDao();
        return theaterDao.saveAll(context, json);
    }

    public void getNewsStories(final Context context, final HeaderBean headerBean, final String newsId, final NewsStoriesListener newsStoriesListener) throws JSONException{

        newsStoriesListener.startGetNewsStories();
        // newsId is formatted into the resource unchanged.
        String route = context.getString(R.string.urlNewsStories, newsId);
        String url = "https://api.films.example/" + route;
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {
                        // parseNews returns null on failure, which reaches the error callback.
                        News news = parseNews(data);
                        // A non-null News reaches the completion callback; otherwise the listener
                        // gets a parse-marked error.
                        if (news != null) {
                            newsStoriesListener.onNewsStoriesComplete(news);
                        } else {
                            PapayaError error = new PapayaError();
                            error.setErrorParse();
                            newsStoriesListener.onNewsStoriesError(error);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                newsStoriesListener.onNewsStoriesError(new PapayaError(error));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {}
                return null;
            }
        };
        // No parseNetworkResponse override, so the client cache extension does not apply to news
        // stories.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    public News parseNews(JSONObject data){

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        News response = null;
        try {
            response = gson.fromJson(data.toString(), News.class);
            response.setNews(data.getJSONObject("news"));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return response;
    }

    /**
     * All fields are mapped. A mapping failure is thrown on, so the listener receives it as a parse
     * error.
     */
    public Person parsePerson(JSONObject data){
        // The rethrow compiles without a throws clause because the try block can only throw
        // unchecked exceptions; the stack trace is printed before rethrowing.
        Gson gson = new GsonBuilder().create();
        Person response = null;
        try {
            response = gson.fromJson(data.toString(), Person.class);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }

        return response;
    }

    public void getMovieDetail(final Context context, final HeaderBean headerBean, final String movieId, final String regionId, final String chainId,
                               final String cityId, final MovieDetailListener movieDetailListener) throws JSONException{

        // Start callback fires before the route is formatted.
        movieDetailListener.startGetInfoMovies();
        // movieId and regionId go into the resource as given; a null chain or city becomes an
        // empty value.
        String route = context.getString(R.string.urlMovieDetail, movieId, regionId, (chainId != null ? chainId: ""), (cityId != null ? cityId : ""));
        String url = "https://api.films.example/" + route;
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {
                        try {
                            // Only @Expose fields of Movie are filled; a malformed body reaches
                            // the listener as a parse error through the catch.
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            Movie movie = gson.fromJson(data.toString(), Movie.class);
                            movieDetailListener.onMovieDetailComplete(movie);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PapayaError error = new PapayaError();
                            error.setErrorParse();
                            movieDetailListener.onMovieDetailError(error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                movieDetailListener.onMovieDetailError(new PapayaError(volleyError));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Both branches defer to the default JSON parsing. When headers are present, they
                // are first handed to PapayaApi together with the context.
                if(response.headers == null){
                    return super.parseNetworkResponse(response);
                }
                PapayaApi.getInstance().saveHeadersBrisalin(context, response.headers);
                return super.parseNetworkResponse(response);
            }
        };
        // No retry policy is set here, so Volley's default timeout and retry count apply instead
        // of the 60-second, zero-retry policy the other requests use.
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    public void getPerson(final Context context, final HeaderBean headerBean, final String personId, final String movieId, final GetPersonListener getPersonListener){

        // Start callback fires before the route is formatted.
        getPersonListener.startGetPerson();
        // personId and movieId are formatted into the resource as given.
        String route = context.getString(R.string.urlPersons, personId, movieId);
        String url = "https://api.films.example/" + route;
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        try {
                            // parsePerson rethrows mapping failures, and this catch turns them, or
                            // an exception from the listener, into a parse error.
                            getPersonListener.onGetPersonComplete(parsePerson(jsonObject));
                        } catch (Exception e) {
                            PapayaError error = new PapayaError();
                            error.setErrorParse();
                            getPersonListener.onGetPersonError(error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                getPersonListener.onGetPersonError(new PapayaError(volleyError));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Person responses also get the client cache window when the server gave no
                    // valid entry.
                    String json = new String( response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(json),
                            enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
                }catch (Exception e) {
                    e.printStackTrace();
                    return super.parseNetworkResponse(response);
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    public void setMovieRating(final Context context, final HeaderBean headerBean, final String userId, final String movieId, final String ratingEnum,
                               final String comment, final SetMovieRatingListener setMovieRatingListener) {

        setMovieRatingListener.startSetMovieRating();
        // The rating is sent as a GET with all values in the URL. Only the comment is
        // percent-encoded with Uri.encode, so its spaces and reserved characters stay inside its
        // parameter; userId, movieId and ratingEnum are inserted as given.
        String route = context.getString(R.string.uriSetMovieRating, userId, movieId, ratingEnum, Uri.encode(comment));
        String url = "https://api.films.example/" + route;
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {

                        // The raw server reply is passed on without any parsing or saving.
                        setMovieRatingListener.onSetMovieRatingComplete(data);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                setMovieRatingListener.onSetMovieRatingError(new PapayaError(volleyError));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }
        };
        // Without a parseNetworkResponse override, default parsing and the server's cache headers
        // apply to this GET.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    public void getMovieRating(final Context context, final HeaderBean headerBean, final String userId,
            final String movieId, final String ratingEnum, final GetMovieRatingListener getMovieRatingListener) {

        // No start callback is called here. A null movieId or ratingEnum becomes an empty value,
        // while userId is inserted as given.
        String route = context.getString(R.string.uriGetMovieRating, userId, movieId != null ? movieId : "", ratingEnum != null ? ratingEnum : "");
        String url = "https://api.films.example/" + route;
        RequestQueue requestQueue = PapayaUtil.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject data) {
                        // The raw reply goes to the listener unchanged.
                        getMovieRatingListener.onGetMovieRatingComplete(data);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                getMovieRatingListener.onGetMovieRatingError(new PapayaError(volleyError));
            }
        }) {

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

                    JSONObject multipartObject = new JSONObject();
                    Map<String,String> map =  FandangoUtil.jsonToHashMap(multipartObject, null);
                    if (map != null && map.size() > 0) {
                        return FandangoUtil.encodeParameters(map, getParamsEncoding());
                    }

                } catch (JSONException e) {
                }
                return null;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FandangoRequest.signRequest(url, "GET", headerBean, request.getBody());
        requestQueue.add(request);
    }

    /**
     * Keeps a response cached on the client for getClientCacheExpiry() milliseconds,
     * creating the cache entry when the server sent none.
     */
    protected Cache.Entry enforceClientCaching(Cache.Entry entry, NetworkResponse response) {
        // A null expiry, which only an override can return, leaves the server-derived entry
        // untouched.
        if (getClientCacheExpiry() == null)
            return entry;

        long now = System.currentTimeMillis();

        // A null entry means the server's headers allowed no caching; Volley's parser returns null
        // for no-cache or no-store, so an entry is built here from the response. Example: with now
        // = 1,000,000 ms, softTtl and ttl both become 1,300,000 ms and serverDate = 1,000,000.
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = response.data;
            // response.headers must be non-null here, because get is called on it directly.
            entry.etag = response.headers.get("ETag");
            entry.softTtl = getClientCacheExpiry() + now;
            entry.ttl = entry.softTtl;
            entry.serverDate = now;
            entry.responseHeaders = response.headers;
        }
        else if (entry.isExpired()) {
            // An expired server entry gets a fresh five-minute window starting now, while keeping
            // its data and headers. A still-valid entry is returned unchanged, even if it expires
            // sooner than the client expiry.
            entry.softTtl = now + getClientCacheExpiry();
            entry.ttl = entry.softTtl;
        }

        return entry;
    }

    /**
     * Overridable hook: a subclass can change the window or return null to switch the adjustment
     * off.
     */
    protected Integer getClientCacheExpiry() {
        return defaultClientCacheExpiry;
    }

    /**
     * Callbacks for getTheaters: start before the request, complete with the JSON that TheaterDao
     * saved, and error for network failures, failed saves and DAO exceptions.
     */
    public interface TheatersListener {

        void startTheatersListener();

        void onTheatersListenerComplete(JSONObject data);

        void onTheatersListenerError(PapayaError error);
    }

    /**
     * Used by getTheatersByChain; completion carries the chain cards parsed after the response was
     * saved.
     */
    public interface TheatersByChainListener {

        void startTheatersByChainListener();

        void onTheatersByChainListenerComplete(List<TheaterChainCard> theaterChainCards);

        void onTheatersByChainListenerError(PapayaError error);
    }

    /**
     * Used by getTheatersByCity; completion gets the raw JSON after it was saved.
     */
    public interface TheatersByCityListener {

        void startTheatersByCityListener();

        void onTheatersByCityListenerComplete(JSONObject data);

        void onTheatersByCityListenerError(PapayaError error);
    }

    /**
     * Used by the deprecated getTheatersByRegion; parse errors carry the fixed Spanish message
     * instead of the parse marker.
     */
    public interface TheatersByRegionListener {

        void startTheatersByRegionListener();

        void onTheatersByRegionListenerComplete(List<TheaterChainCard> theaterChainCards);

        void onTheatersByRegionError(PapayaError error);
    }

    /**
     * Used by both getTheatersByLocation overloads; completion receives the theaters TheaterDao
     * returned after saving.
     */
    public interface TheatersByLocationListener{

        void startTheatersByLocationListener();

        void onTheatersByLocationListenerComplete(List<Theater> theaters);

        void onTheatersByLocationListenerError(PapayaError error);
    }

    /**
     * After completion, getBillboard records the fetch date in PreferencesManager.
     */
    public interface GetBillboardListener{

        void startGetBillboardListener();

        void onGetBillboardListenerComplete(JSONObject data);

        void onGetBillboardListenerError(PapayaError error);
    }

    /**
     * Completion receives both the ComingSoonDao result and the raw JSON it was built from.
     */
    public interface GetComingSoonListener {

        void startGetComingSoonListener();

        void onGetComingSoonListenerComplete(ComingSoon comingSoon, JSONObject data);

        void onGetComingSoonListenerError(PapayaError error);

    }

    /**
     * Shared by the three getMovieTheater overloads; completion gets the raw response JSON.
     */
    public interface GetMovieTheaterListener {

        void startGetMovieTheater();

        void onGetMovieTheaterComplete(JSONObject data);

        void onGetMovieTheaterError(PapayaError error);
    }

    /**
     * Shared by both getMovieTimes overloads; completion gets the raw response JSON.
     */
    public interface GetMovieTimesListener{

        void startGetMovieTimes();

        void onGetMovieTimesComplete(JSONObject data);

        void onGetMovieTimesError(PapayaError error);
    }

    public interface NewsStoriesListener {

        void startGetNewsStories();

        void onNewsStoriesComplete(News news);

        void onNewsStoriesError(PapayaError error);
    }

    public interface MovieDetailListener {

        void startGetInfoMovies();

        void onMovieDetailComplete(Movie movie);

        void onMovieDetailError(PapayaError error);
    }

    /**
     * Completion gets a Person mapped with all fields; mapping failures arrive as parse errors.
     */
    public interface GetPersonListener {

        void startGetPerson();

        void onGetPersonComplete(Person person);

        void onGetPersonError(PapayaError error);
    }

    /**
     * Callbacks for setMovieRating; completion carries the server's raw reply.
     */
    public interface SetMovieRatingListener {

        void startSetMovieRating();

        void onSetMovieRatingComplete(JSONObject data);

        void onSetMovieRatingError(PapayaError error);
    }

    /**
     * Has no start callback; getMovieRating reports only completion and error.
     */
    public interface GetMovieRatingListener{

        void onGetMovieRatingComplete(JSONObject data);

        void onGetMovieRatingError(PapayaError error);
    }

}
