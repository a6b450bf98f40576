/*
 * Wraps the backend's user, account, location and ticket endpoints behind one shared controller,
 * with one method per call. Each method fires its start callback, builds the URL from the base
 * host plus a constant or string-resource path, and for POST calls form-encodes its parameters in
 * getBody. It then sets the retry policy, hands uri, verb and body to signRequest, and enqueues on
 * the shared Volley queue. The caller's HeaderBean is shared state: its content type is changed
 * before signing and getHeaders reads its map again at send time. Responses become beans through
 * Gson or bean parse methods, and some are also written to PreferencesManager, AnalyticsManager,
 * the DAOs or the saved response headers.
 */
package com.brisalin.user;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.bean.City;
import com.brisalin.content.bean.Country;
import com.brisalin.content.bean.Region;
import com.brisalin.content.dao.TicketDao;
import com.brisalin.content.dao.UserStatusDao;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.bean.StatusCard;
import com.brisalin.user.bean.TypeAccount;
import com.brisalin.user.bean.UbigeoBean;
import com.brisalin.user.bean.UbigeoItemBean;
import com.brisalin.user.bean.User;
import com.brisalin.user.bean.UserInfoBean;
import com.brisalin.user.bean.UserStatus;
import com.brisalin.user.listener.UpdateInfoListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import pe.jalvedex.user.AsyncTask.CoverPhotoAsyncTask;

/**
 * Controlador para usuario.
 */
public class UserController {
    /**
     * Relative paths joined to the base host. UI and UT are literal placeholders that callers swap
     * with String.replace before use, so the placeholder text must not be changed without also
     * changing those replace calls.
     */
    private static final String URI_USER_INFO = "mobile/user/info?token=UT";
    /**
     * Example: userId "42" and token "abc" turn this into
     * "mobile/user/update-names?userId=42&token=abc" once updateInfo has done both replacements.
     */
    private static final String URI_UPDATE_NAMES = "mobile/user/update-names?userId=UI&token=UT";
    /**
     * Used by getEvalTime as a plain GET. The query string asks the server for a JSON response,
     * which JsonObjectRequest then parses.
     */
    private static final String URI_TIMESTAMP = "pub/cronos/time?_format=json";

    // Singleton
    private static final UserController instance = new UserController();
    /**
     * Returns the same eagerly built object on every call. The class keeps no per-instance fields,
     * so any state lives in the caller's HeaderBean, the Volley queue and the static managers.
     */
    public static UserController getInstance() {
        return instance;
    }

    /**
     * Callbacks for login. onLoginStart runs synchronously inside login before the request is
     * built. Afterwards Volley delivers either a response or an error, so each request ends in
     * exactly one of the completed or failed calls.
     */
    public interface LoginListener {
        void onLoginStart();
        void onLoginCompleted(UserInfoBean userInfoBean);
        void onLoginFailed(PapayaError error);
    }

    /**
     * Sends a POST that updates the user's first and last name. The id and token go in the query
     * string and the names go in a form body. A JSON status flag in the reply picks success or
     * failure. A null userId or token makes String.replace throw before anything is queued, but
     * only after onUpdateInfoStart has already fired.
     */
    public void updateInfo(final Context context, String userId, String token, String firstName, String lastName, final HeaderBean headers, final UpdateInfoListener updateInfoListener) {
        // Start.
        updateInfoListener.onUpdateInfoStart();

        // Enviar request
        if (headers != null) {
            // Mutates the caller's HeaderBean. The same object is later signed and returned by
            // getHeaders, so the change is visible to any other request that shares it.
            headers.setContentType("application/x-www-form-urlencoded");
        }

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        // Placeholders are plain substrings, so UI is replaced first and UT second. Text inside
        // userId that reads "UT" would also be touched by the second replace.
        String uri = "https://rest.movies-api.example/" + URI_UPDATE_NAMES;
        uri = uri.replace("UI", userId);
        uri = uri.replace("UT", token);

        // Kept as a final JSONObject so the anonymous getBody below can read the same map when
        // Volley asks for the body.
        final JSONObject parametersJSONObject = new JSONObject();

        try {
            parametersJSONObject.put("firstName", firstName);
            parametersJSONObject.put("lastName", lastName);
        } catch (JSONException e) { }

        // A non-null JSON argument makes this JsonObjectRequest constructor use POST. The JSON
        // itself is not what goes on the wire, because the getBody override below replaces it with
        // form pairs.
        JsonObjectRequest request = new JsonObjectRequest(uri, parametersJSONObject,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        // getBoolean throws when "status" is missing or not a boolean, and the
                        // failure branch's getString throws when "msg" is missing. Both cases fall
                        // into the catch and end in the generic parse-error callback.
                        if (response.getBoolean("status")) {
                            updateInfoListener.onUpdateInfoCompleted();
                        }else{
                            PapayaError error = new PapayaError("Error", response.getString("msg"));
                            updateInfoListener.onUpdateInfoFailed(error); // Error callback.
                        }
                    }catch (JSONException je){
                        // Fixed, user-facing message used whenever the reply cannot be read. It
                        // carries no detail from the JSONException.
                        PapayaError error = new PapayaError("Error", "Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");
                        updateInfoListener.onUpdateInfoFailed(error); // Error callback.
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, timeout and non-2xx failures arrive here and are wrapped whole in
                // PapayaError, so the listener gets Volley's error rather than a parsed message.
                updateInfoListener.onUpdateInfoFailed(new PapayaError(error)); // Error callback.
            }
        })

        {
            // Called by Volley when the request is sent, so it returns the HeaderBean's current
            // map, including whatever signRequest left in it. With no HeaderBean it falls back to
            // Volley's default, an empty map. mapLog runs on each call.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }


            // Replaces the JSON body with form-encoded pairs: jsonToHashMap flattens the object
            // and encodeParameters encodes it in getParamsEncoding, which is UTF-8 unless
            // overridden. An empty map or a JSONException yields null, meaning no body is sent.
            @Override
            public byte[] getBody() {
                try {
                    Map<String, String> parameters = PapayaUtil.jsonToHashMap(parametersJSONObject, null);
                    if (parameters != null && parameters.size() > 0) {
                        return PapayaUtil.encodeParameters(parameters, getParamsEncoding());
                    }
                } catch (JSONException e) {
                    Log.e("PAPAYA", e.getMessage());
                }

                return null;
            }


        };

        // Signing must happen after the content type is set and before queueing. It receives the
        // exact body bytes the request will produce, so the uri, verb and body it sees match what
        // Volley sends.
        FandangoRequest.signRequest(uri, "POST", headers, request.getBody());
        // Enqueuing is the last step, because getHeaders and getBody may run as soon as the
        // request is on the queue.
        requestQueue.add(request);
    }

    /**
     * Shared by getEvalTime and appInit. onAppInitCompleted receives the raw response JSON, while
     * onError gets no detail about the failure.
     */
    public interface AppInitListener{
        void onAppInitCompleted(JSONObject jsonObject);
        void onError();
    }
    /**
     * Fetches the server time as JSON with a single GET attempt. There is no start callback and no
     * getHeaders override, so the HeaderBean only feeds signRequest and is not attached to the
     * outgoing request.
     */
    public void getEvalTime(final Context context,final HeaderBean headers, final AppInitListener appInitListener) {
        if (headers != null) {
            // Only sets the content type on the HeaderBean that signRequest receives. This GET
            // carries no body.
            headers.setContentType("application/json");
        }

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        String uri = "https://rest.movies-api.example/" + URI_TIMESTAMP;
        // The three-argument constructor builds a GET with no request body, so getBody returns
        // null here.
        JsonObjectRequest request = new JsonObjectRequest(uri, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                appInitListener.onAppInitCompleted(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                appInitListener.onError();
            }
        });
        // 30 * 1000 = 30000 ms timeout with 0 retries, so a slow or failed call reports onError
        // after one attempt. The backoff multiplier has no effect with zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Signs with a null body, which matches the GET that Volley will send.
        FandangoRequest.signRequest(uri, "GET", headers, request.getBody());
        requestQueue.add(request);
    }
    /**
     * Startup call that registers the device session. It posts a form describing the app, device
     * and location, stores the user fields it gets back, and then hands the raw reply to the
     * listener. Unlike most methods here, it fires no start callback.
     */
    public void appInit(final Context context,final HeaderBean headers, String mobDeviceId, String country, String app, String appVersion,
                        String city, String ubigeo, final AppInitListener appInitListener) {

        // The endpoint path comes from a string resource, so changing the path needs no code
        // change. A missing resource throws before any request exists.
        String apiMethod = context.getString(R.string.uriAppInit);
        String uri = "https://rest.movies-api.example/"+ apiMethod;

        //Enviando Parametros.
        JSONObject postParams = new JSONObject();

        try {
            // Read before the branch but only sent when a token exists. A null or empty push id is
            // left out of the body.
            String push_id =PreferencesManager.getRegistrationId();
            // A stored token means a known session. The token set by an earlier appInit reply (see
            // setToken below) selects this branch on later launches.
            if(PreferencesManager.getToken()!=null) {
                postParams.put("token", PreferencesManager.getToken());
                if(push_id!=null && !push_id.equals("")) {
                    postParams.put("push_id", push_id);
                }
            }else{
                // With no stored token, the flag "procinal" with value "1" is sent in place of the
                // token and push id.
                postParams.put("procinal", "1");
            }
            postParams.put("country", country);
            postParams.put("app", app);
            postParams.put("app_version", appVersion);
            postParams.put("city", city);

            // A null ubigeo is sent as an empty string, so the key is always present in the form
            // body.
            if(ubigeo!=null){
                postParams.put("ubigeo", ubigeo);
            }else{
                postParams.put("ubigeo", "");
            }
            postParams.put("ptf", "Android");
            // Example: a device with model "Pixel 7" on Android release "14" sends extra = "Pixel
            // 7 | 14".
            String versionOS = Build.MODEL+" | "+Build.VERSION.RELEASE;
            postParams.put("extra", versionOS);

        } catch (JSONException e) {
            // A failure here is only printed. The request is still sent with whichever keys were
            // added before the exception.
            e.printStackTrace();
        }

        //Objeto Headers.
        if (headers != null) {
            // Set on the caller's HeaderBean before signing, so the signature and the sent headers
            // see the form content type.
            headers.setContentType("application/x-www-form-urlencoded");
        }

        //Volley.
        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);
        // Final alias so the anonymous getBody can read the parameters. It is the same object as
        // postParams, not a copy.
        final JSONObject finalPostParams = postParams;
        final JsonObjectRequest request = new JsonObjectRequest(uri, postParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Datos del Usuario
                        try {
                            // The "user" object is required. If it is missing, the exception skips
                            // every preference write below and is logged by the catch, but the
                            // listener still receives the reply.
                            JSONObject userObject =  jsonObject.getJSONObject("user");

                            String firstName = null;
                            if(!userObject.isNull("name")) {
                                firstName = userObject.getString("name");
                            }

                            String lastName =null;
                            if(!userObject.isNull("lastname")) {
                                lastName = userObject.getString("lastname");
                            }


                            // Writes happen in this order, so if "id" or "token" is missing, the
                            // names are already stored while the id and token keep their old
                            // values.
                            PreferencesManager.setFirstName(firstName);
                            AnalyticsManager.setFirstName(firstName);
                            PreferencesManager.setLastName(lastName);
                            AnalyticsManager.setLastName(lastName);
                            // getString is evaluated twice for "id". Both calls read the same
                            // value, and a missing id throws before either store completes.
                            PreferencesManager.setIdUser(userObject.getString("id"));
                            AnalyticsManager.setIdUser(userObject.getString("id"));
                            // Persisting the token here makes the next appInit take the token
                            // branch.
                            PreferencesManager.setToken(userObject.getString("token"));

                            // Java string concatenation turns a null part into "null". For
                            // example, firstName "Ana" with a missing lastname gives "Ana null".
                            AnalyticsManager.setNameUser(firstName+" "+lastName);
                        } catch (Exception e) {

                            // Every exception from reading or storing the user is swallowed here,
                            // so onAppInitCompleted below still runs with the unmodified response.
                            Log.e("PAPAYA","Error-> "+e.getMessage());

                        }

                        //Ejecutando Callback
                        appInitListener.onAppInitCompleted(jsonObject);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley failures, including timeouts after the single 30 s attempt, reach the
                // listener without the VolleyError.
                appInitListener.onError();
            }
        })


        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }

            /**
             * Mapeando parametros y pasandolo al Body.
             */
            @Override
            public byte[] getBody() {
                try {
                    // Reads the same parameter object built above, so keys dropped by the
                    // JSONException path are also missing from the form body.
                    Map<String, String> parameters = PapayaUtil.jsonToHashMap(finalPostParams, null);
                    if (parameters != null && parameters.size() > 0) {
                        return PapayaUtil.encodeParameters(parameters, getParamsEncoding());
                    }
                } catch (JSONException e) {
                    Log.e("PAPAYA", e.getMessage());
                }

                return null;
            }

        };
        // 30000 ms timeout and 0 retries: one attempt, then onError.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Signed as POST with the form-encoded bytes from getBody, which match what is
        // transmitted.
        FandangoRequest.signRequest(uri, "POST", headers, request.getBody());
        requestQueue.add(request);

    }


    /**
     *  Obtiene Ubigeo más cercano a las coordinadas
     *
     * @param context instancia android context
     * @param headers headers de petición
     * @param lt Latitud
     * @param lg Longitud
     */
    public void getClosestTheater(final Context context, final HeaderBean headers, final double lt, final double lg, final GetClosestTheater getClosestTheaterListener) {
        // Convenience overload that passes a null chain id, which the full overload sends as an
        // empty movieTheaterChainId.
        getClosestTheater(context, headers, lt, lg, null, getClosestTheaterListener);
    }

    /**
     * Callbacks for the closest-theater lookup. Start fires synchronously. Completed gets a
     * UbigeoBean carrying the caller's coordinates, and failed gets either a parse error or the
     * wrapped Volley error.
     */
    public interface GetClosestTheater {
        void onGetClosestTheaterStart();
        void onGetClosestTheaterCompleted(UbigeoBean ubigeoBean);
        void onGetClosestTheaterError(PapayaError error);
    }

    /**
     *  Obtiene Ubigeo más cercano a las coordinadas
     *
     * @param context instancia android context
     * @param headers headers de petición
     * @param lt Latitud
     * @param lg Longitud
     * @param chainId id de la cadena del cine, si es null entonces no se toma en cuenta
     */
    public void getClosestTheater(final Context context, final HeaderBean headers, final double lt, final double lg, String chainId, final GetClosestTheater getClosestTheaterListener) {
        // Fires before the URL is built, so a missing string resource throws after the listener
        // has already been told the call started.
        getClosestTheaterListener.onGetClosestTheaterStart();

        // REST API.
        String apiMethod = context.getString(R.string.uriClosestTheaters);

        // Example: lt -12.05, lg -77.04 and chainId null produce
        // "...?latitude=-12.05&longitude=-77.04&movieTheaterChainId=". The doubles are printed by
        // Java's default double-to-string conversion.
        String uri = "https://rest.movies-api.example/"
                + apiMethod
                + "?latitude="
                + lt
                + "&longitude="
                + lg
                + "&movieTheaterChainId="
                + (chainId!=null ? chainId : "");

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        // A null JSON argument makes this constructor issue a GET with no body.
        JsonObjectRequest volleyRequest = new JsonObjectRequest(uri,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {

                            // All three objects must be present even when the city is not used. A
                            // missing one throws JSONException and ends in the generic error
                            // callback.
                            JSONObject countryJson = jsonObject.getJSONObject("country");
                            JSONObject regionJson = jsonObject.getJSONObject("region");
                            JSONObject cityJson = jsonObject.getJSONObject("city");

                            UbigeoBean ubigeoBean = new UbigeoBean();
                            ubigeoBean.setCountryId(countryJson.getString("id"));
                            ubigeoBean.setCountryName(countryJson.getString("name"));
                            ubigeoBean.setRegionId(regionJson.getString("id"));
                            ubigeoBean.setRegionName(regionJson.getString("name"));

                            // Validación de region de gran tamaño.
                            ubigeoBean.setLargeRegion(regionJson.getBoolean("isLargeRegion"));
                            // City id and name are copied only for regions flagged large.
                            // Otherwise the bean's city fields stay at their defaults.
                            if (ubigeoBean.isLargeRegion()) {
                                ubigeoBean.setCityId(cityJson.getString("id"));
                                ubigeoBean.setCityName(cityJson.getString("name"));
                            }

                            // Ubicación.
                            ubigeoBean.latitude = lt;
                            // The coordinates stored are the ones that were requested, not any
                            // returned by the server.
                            ubigeoBean.longitude = lg;

                            // Termino proceso.
                            getClosestTheaterListener.onGetClosestTheaterCompleted(ubigeoBean);

                        } catch (JSONException e) {
                            // Logs the parse failure and reports a fixed message. The listener
                            // never receives a partly filled bean.
                            e.printStackTrace();
                            // Capturando error.
                            PapayaError error = new PapayaError();
                            error.setName("Error");
                            error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");
                            getClosestTheaterListener.onGetClosestTheaterError(error); // Error callback.
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                getClosestTheaterListener.onGetClosestTheaterError(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }

        };
        // 10 * 1000 = 10000 ms and no retries, which is shorter than the 30 s used by the account
        // calls.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // GET with a null body, so the signature covers the URL and verb only.
        FandangoRequest.signRequest(uri, "GET", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Callbacks for getUserStatus. Despite the "set" wording, completed receives the UserStatus
     * parsed from the GET reply.
     */
    public interface GetUserStatusListener{
        void startSetUserStatus();
        void onSetUserStatusComplete(UserStatus userStatus);
        void onSetUserStatusError(PapayaError error);
    }

    /**
     * Loads the user's status with a GET whose URL template is filled with the token and id. The
     * raw reply is stored through UserStatusDao before being mapped with Gson.
     */
    public void getUserStatus(final Context context, final HeaderBean headers, String token, String brisalinId, final GetUserStatusListener listener){
        listener.startSetUserStatus();

        // REST API.
        String apiMethod = context.getString(R.string.uriGetUserStatus, token,brisalinId);

        // getString fills the resource's format placeholders positionally with token and then
        // brisalinId.
        String uri = "https://rest.movies-api.example/" + apiMethod;

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JsonObjectRequest volleyRequest = new JsonObjectRequest(uri,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Storage runs before mapping, so the DAO receives the raw JSON regardless
                        // of how the Gson conversion turns out.
                        UserStatusDao.getInstance().saveAll(context, jsonObject);

                        Gson gson = new Gson();

                        // The whole response is mapped onto UserStatus. Fields that do not match
                        // keep their Java defaults.
                        UserStatus userStatus = gson.fromJson(jsonObject.toString(), UserStatus.class);

                        listener.onSetUserStatusComplete(userStatus);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                listener.onSetUserStatusError(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }

        };
        // 60 * 1000 = 60000 ms timeout and a single attempt.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(uri, "GET", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Callbacks for getUbigeoByCoordinate. Completed receives a bean with country, region and city
     * all filled, plus the requested coordinates.
     */
    public interface GetUbigeoByCoordinatesListener {
        void onGetUbigeoByCoordinatesStart();
        void onGetUbigeoByCoordinatesCompleted(UbigeoBean ubigeoBean);
        void onGetUbigeoByCoordinatesFailed(PapayaError error);
    }

    /**
     * Same endpoint as getClosestTheater, but the city is read unconditionally, and the failure
     * callbacks say "failed" instead of "error".
     */
    public void getUbigeoByCoordinate(final Context context, final HeaderBean headers, final double latitude, final double longitude, String chainId, final GetUbigeoByCoordinatesListener getUbigeoByCoordinatesListener) {
        getUbigeoByCoordinatesListener.onGetUbigeoByCoordinatesStart();

        // REST API.
        String apiMethod = context.getString(R.string.uriClosestTheaters);
        // chainId is concatenated as given, through Java string conversion, and the coordinates
        // are printed with the default double formatting.
        String uri = "https://rest.movies-api.example/" + apiMethod + "?latitude=" + latitude + "&longitude=" + longitude + "&movieTheaterChainId=" + chainId;

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JsonObjectRequest volleyRequest = new JsonObjectRequest(uri,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {

                            UbigeoBean ubigeo = new UbigeoBean();
                            // city is required and copied for every reply, whereas
                            // getClosestTheater only copies the city for large regions.
                            JSONObject city = jsonObject.getJSONObject("city");
                            ubigeo.setCityId(city.getString("id"));
                            ubigeo.setCityName(city.getString("name"));

                            JSONObject region = jsonObject.getJSONObject("region");
                            ubigeo.setRegionId(region.getString("id"));
                            ubigeo.setRegionName(region.getString("name"));

                            JSONObject country = jsonObject.getJSONObject("country");
                            ubigeo.setCountryId(country.getString("id"));
                            ubigeo.setCountryName(country.getString("name"));

                            // Echoes the request coordinates into the bean, as getClosestTheater
                            // does.
                            ubigeo.latitude = latitude;
                            ubigeo.longitude = longitude;

                            // Finish.
                            getUbigeoByCoordinatesListener.onGetUbigeoByCoordinatesCompleted(ubigeo);

                        } catch (JSONException e) {

                            // Any missing key or wrong type among the three objects ends here with
                            // the fixed message.
                            e.printStackTrace();

                            // Capturando error.
                            PapayaError error = new PapayaError();
                            error.setName("Error");
                            error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");

                            // Callback de error.
                            getUbigeoByCoordinatesListener.onGetUbigeoByCoordinatesFailed(error); // Error callback.
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                getUbigeoByCoordinatesListener.onGetUbigeoByCoordinatesFailed(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }
        };
        // 10000 ms timeout and no retries.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(uri, "GET", headers, volleyRequest.getBody());

        requestQueue.add(volleyRequest);
    }

    /**
     * Callbacks for country loading. getCountries and getGeoInfo both report through this
     * interface, and completed receives the countries in the server's declared order.
     */
    public interface GetCountriesListener {
        void onGetCountriesStart();
        void onGetCountriesCompleted(List<Country> countries);
        void onGetCountriesFailed(PapayaError error);
    }

    /**
     * Loads the country list with a GET and returns it in the order given by "countriesOrder". The
     * positional arguments below fill the endpoint template, and the reply is decoded by the
     * custom parseNetworkResponse.
     */
    public void getCountries(final Context context, final HeaderBean headers, final GetCountriesListener getCountriesListener) {
        getCountriesListener.onGetCountriesStart();

        // REST API.
        String apiMethod = context.getString(R.string.uriGetMovieTheaters, "1", "0", "0", "0", "0");
        // The five string arguments fill the resource template in order. The resulting path is
        // appended to the base host unchanged.
        String url = "https://rest.movies-api.example/" + apiMethod;

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        // No JSON argument, so Volley issues a GET.
        JsonObjectRequest volleyRequest = new JsonObjectRequest(url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            List<Country> allCountries = new ArrayList<Country>();

                            // Data Json.
                            JSONObject countriesJson = jsonObject.getJSONObject("countries");
                            // The keyed "countries" object has no reliable order of its own, so
                            // this array supplies the display order.
                            JSONArray countriesOrderJson = jsonObject.getJSONArray("countriesOrder");

                            // Armando los países según el orden pre-definido.
                            int countriesCount = countriesOrderJson.length();
                            Gson gson = new Gson();
                            // Example: countriesOrder ["7","3","9"], where "countries" holds only
                            // 7 and 3, yields [country 7, country 3]. Id 9 is skipped.
                            for (int i = 0; i < countriesCount; i++) {
                                String countryId = countriesOrderJson.getString(i);

                                // Validación.
                                if (!countriesJson.has(countryId)) {
                                    // An id listed in the order but absent from the map is dropped
                                    // silently instead of failing the whole call.
                                    continue;
                                }

                                // Country.
                                Country country = gson.fromJson(countriesJson.get(countryId).toString(), Country.class);
                                // Each listed id is added once per occurrence, so an id repeated
                                // in the order array appears twice in the list.
                                allCountries.add(country);
                            }

                            // The list can be empty when the order array is empty or none of its
                            // ids match.
                            getCountriesListener.onGetCountriesCompleted(allCountries);

                        } catch (Exception e) {

                            // Capturando error.
                            PapayaError error = new PapayaError();
                            // Catches every exception, including Gson mapping errors, and reports
                            // the same fixed parse message.
                            error.setName("Error");
                            error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");
                            getCountriesListener.onGetCountriesFailed(error); // Error callback.
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                getCountriesListener.onGetCountriesFailed(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }

            // Decodes the raw bytes using the charset from the response headers, falling back to
            // utf-8 when none is given, then parses them as one JSON object. This runs on Volley's
            // network thread before delivery.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // Passes Volley's cache metadata from the response headers, so the cache
                    // honors the server's caching headers for this GET.
                    return Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset or invalid JSON becomes a ParseError, which Volley sends
                    // to the error listener and not to onResponse.
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "GET", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    public interface GetGeoInfo {
        void onGetGeoInfoStart();
        void onGetGeoInfoCompleted(List<Country> countries);
        void onGetGeoInfoFailed(PapayaError error);
    }

    /**
     * Sends the same request and parses it the same way as getCountries, reporting through
     * GetCountriesListener. The two methods must be kept in step when either one changes.
     */
    public void getGeoInfo(final Context context, final HeaderBean headers, final GetCountriesListener getCountriesListener) {
        getCountriesListener.onGetCountriesStart();

        // REST API.
        String apiMethod = context.getString(R.string.uriGetMovieTheaters, "1", "0", "0", "0", "0");
        // Same template arguments as getCountries, so both methods hit the same URL.
        String url = "https://rest.movies-api.example/" + apiMethod;

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JsonObjectRequest volleyRequest = new JsonObjectRequest(url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            List<Country> allCountries = new ArrayList<Country>();

                            // Data Json.
                            JSONObject countriesJson = jsonObject.getJSONObject("countries");
                            JSONArray countriesOrderJson = jsonObject.getJSONArray("countriesOrder");

                            // Armando los países según el orden pre-definido.
                            int countriesCount = countriesOrderJson.length();
                            Gson gson = new Gson();
                            for (int i = 0; i < countriesCount; i++) {
                                String countryId = countriesOrderJson.getString(i);

                                // Validación.
                                if (!countriesJson.has(countryId)) {
                                    continue;
                                }

                                // Country.
                                Country country = gson.fromJson(countriesJson.get(countryId).toString(), Country.class);
                                allCountries.add(country);
                            }

                            getCountriesListener.onGetCountriesCompleted(allCountries);

                        } catch (Exception e) {

                            // Capturando error.
                            PapayaError error = new PapayaError();
                            error.setName("Error");
                            error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");
                            getCountriesListener.onGetCountriesFailed(error); // Error callback.
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                getCountriesListener.onGetCountriesFailed(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "GET", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    public interface GetRegionsListener {
        void onGetRegionsStart();
        void onGetRegionsCompleted(Country country);
        void onGetRegionsFailed(PapayaError error);
    }

    /**
     * Loads the regions for one country and attaches them to it. Cities of large regions are
     * nested inside their region. The passed Country object is changed in place and handed back
     * through onGetRegionsCompleted.
     */
    public void getRegions(final Context context, final HeaderBean headers, final Country currentCountry, final GetRegionsListener getRegionsListener) {
        getRegionsListener.onGetRegionsStart();

        // REST API.
        String apiMethod = context.getString(R.string.uriGetMovieTheaters, "1", "1", "1", "0", "0");
        // countryId is appended to the template result. A null currentCountry throws here, after
        // onGetRegionsStart has fired.
        String url = "https://rest.movies-api.example/" + apiMethod + "&countryId=" + currentCountry.getId();

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JsonObjectRequest volleyRequest = new JsonObjectRequest(url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Data Json
                            JSONObject regionsJson = jsonObject.getJSONObject("regions");
                            JSONArray regionsOrderJson = jsonObject.getJSONArray("regionsOrder");

                            // Ciudades de regiones grandes.
                            JSONObject citiesJson = jsonObject.getJSONObject("cities");
                            // "cities" and "citiesOrder" are required even when no region is
                            // large. If either is missing, the whole call fails.
                            JSONArray citiesOrderJson = jsonObject.getJSONArray("citiesOrder");

                            // Armando las ciudades según el orden pre-definido.
                            List<City> allCities = new ArrayList<>();
                            Gson gson = new Gson();

                            int citiesCount = citiesOrderJson.length();
                            // All cities are parsed first, in citiesOrder, so that each large
                            // region can pick its own from this flat list below.
                            for (int i = 0; i < citiesCount; i++) {
                                String cityId = citiesOrderJson.getString(i);

                                // Validación.
                                if (!citiesJson.has(cityId)) {
                                    continue;
                                }

                                // Parsing.
                                JSONObject cityJson = citiesJson.getJSONObject(cityId);
                                City city = gson.fromJson(cityJson.toString(), City.class);
                                allCities.add(city);
                            }

                            // Armando las regiones según el orden pre-definido.
                            GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
                            // This Gson fills only Region fields annotated with @Expose. Region
                            // fields without it stay at their defaults even if the JSON holds
                            // them.
                            Gson objetoGson = gsonBuilder.create();
                            List<Region> regions =new ArrayList<Region>();

                            int regionsCount = regionsOrderJson.length();
                            for (int i = 0; i < regionsCount; i++) {
                                String regionId = regionsOrderJson.getString(i);

                                // Validación.
                                if (!regionsJson.has(regionId)) {
                                    continue;
                                }

                                // Parsing.
                                JSONObject regionJson = regionsJson.getJSONObject(regionId);
                                // Regions follow regionsOrder, and ids absent from "regions" are
                                // skipped, just as in the country loop.
                                Region region = objetoGson.fromJson(regionJson.toString(), Region.class);

                                // Ciudades dentro de la región (si hubiera).
                                if (region.isLargeRegion()) {
                                    // Cities are matched by regionId against the region's id.
                                    // Example: citiesOrder [c1,c2,c3] where c1 and c3 belong to r1
                                    // gives r1 the list [c1,c3].
                                    List<City> cities = new ArrayList<City>();
                                    if(allCities.size()>0){
                                        int count=0;
                                        for (City city : allCities) {
                                            // Cities without a regionId are not attached to any
                                            // region.
                                            if (city.getRegionId() != null) {
                                                if (city.getRegionId().equals(region.getId())) {
                                                    // count tracks the loop position, so
                                                    // allCities.get(count) is the same element as city.
                                                    cities.add(allCities.get(count));
                                                }
                                            }
                                            count++;
                                        }

                                    }
                                    // A large region with no matching cities gets an empty list,
                                    // not null. Regions that are not large are not touched by this
                                    // step.
                                    region.setCities(cities);
                                }

                                regions.add(region);
                            }


                            // Asignación.
                            currentCountry.setRegions(regions);

                            // Callback de exito.
                            getRegionsListener.onGetRegionsCompleted(currentCountry);

                        } catch (Exception e) {
                            // Capturando error.
                            PapayaError error = new PapayaError();
                            error.setName("Error");
                            // Unlike the other loaders, the failure message is the exception's own
                            // text. For a missing key this is org.json's description of that key.
                            error.setMessage(e.getMessage());
                            getRegionsListener.onGetRegionsFailed(error); // Error callback.
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                getRegionsListener.onGetRegionsFailed(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "GET", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }



    /**
     * Callbacks for the overload of getRegions that takes ids instead of a Country. Completed
     * receives separate flat lists of regions and cities built as UbigeoItemBean.
     */
    public interface GetRegionsWhiteLabelListener {
        void onGetRegionsWhiteLabelStart();
        void onGetRegionsWhiteLabelCompleted(List<UbigeoItemBean> regions, List<UbigeoItemBean> cities);
        void onGetRegionsWhiteLabelFailed(PapayaError error);
    }

    /**
     *  Obtiene children del ubigeo
     *
     * @param context instancia android context
     * @param headers headers de petición
     * @param ubigeoId id del ubigeo padre
     * @param fandangoMarketId id de la cadena del cine
     * @param getRegionsWhiteLabelListener listener del llamado
     */
    public void getRegions(final Context context, final HeaderBean headers, String ubigeoId, String fandangoMarketId, final GetRegionsWhiteLabelListener getRegionsWhiteLabelListener) {
        // Fires before the URL is built. Both ids are concatenated as given, through Java string
        // conversion.
        getRegionsWhiteLabelListener.onGetRegionsWhiteLabelStart();

        // REST API.
        String apiMethod = context.getString(R.string.uriGetMovieTheaters, "0", "1", "1", "0", "0");
        // The parent ubigeo id is sent as countryId, and the market id as movieTheaterChainId.
        String url = "https://rest.movies-api.example/" + apiMethod + "&countryId=" + ubigeoId + "&movieTheaterChainId=" + fandangoMarketId;

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JsonObjectRequest volleyRequest = new JsonObjectRequest(url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Data Json

                        try {
                            List<UbigeoItemBean> regions = new ArrayList<>();
                            JSONObject regionsJson = jsonObject.getJSONObject("regions");
                            // No order array is consulted, so the list order is whatever order
                            // keys() yields for the parsed object.
                            Iterator<String> regionIterator = regionsJson.keys();
                            while(regionIterator.hasNext()) {
                                String key = regionIterator.next();
                                Object value = regionsJson.get(key);
                                // Values that are not JSON objects are skipped, so the lists hold
                                // only entries that parseJson could read.
                                if (value instanceof JSONObject) {
                                    JSONObject object = regionsJson.getJSONObject(key);
                                    UbigeoItemBean ubigeoItemBean = new UbigeoItemBean();
                                    // 0: región
                                    ubigeoItemBean.parseJson(object, UbigeoItemBean.UBIGEO_TYPE_REGION);
                                    regions.add(ubigeoItemBean);
                                }

                            }
                            // city
                            List<UbigeoItemBean> cities = new ArrayList<>();
                            // getJSONObject throws when "cities" is missing, so a reply without
                            // cities fails the whole call even if the regions parsed.
                            JSONObject citiesJson = jsonObject.getJSONObject("cities");
                            if (citiesJson != null) {
                                Iterator<String> citiesIterator = citiesJson.keys();
                                while(citiesIterator.hasNext()) {
                                    String key = citiesIterator.next();
                                    Object value = citiesJson.get(key);
                                    if (value instanceof JSONObject) {
                                        JSONObject object = citiesJson.getJSONObject(key);
                                        UbigeoItemBean ubigeoItemBean = new UbigeoItemBean();
                                        // 1: ciudad
                                        ubigeoItemBean.parseJson(object, UbigeoItemBean.UBIGEO_TYPE_CITY);
                                        cities.add(ubigeoItemBean);
                                    }
                                }
                            }

                            // Callback de exito.
                            getRegionsWhiteLabelListener.onGetRegionsWhiteLabelCompleted(regions, cities);

                        } catch (JSONException e) {

                            // Capturando error.
                            PapayaError error = new PapayaError();
                            error.setName("Error");
                            // Only JSONException is caught here, and its message is passed through
                            // to the listener.
                            error.setMessage(e.getMessage());
                            getRegionsWhiteLabelListener.onGetRegionsWhiteLabelFailed(error); // Error callback.
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                getRegionsWhiteLabelListener.onGetRegionsWhiteLabelFailed(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "GET", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Callbacks for socialAuth. Completed receives a UserInfoBean built from the reply, with the
     * social identifier added to it.
     */
    public interface SocialAuthListener {
        void onSocialAuthStart();
        void onSocialAuthCompleted(UserInfoBean userInfoBean);
        void onSocialAuthFailed(PapayaError error);
    }

    /**
     * Autenticación Social.
     *  countryCode codigo del país
     *  city ciudad origen
     *  provider puede ser "google" o "facebook"
     *  identifier id de usuario en la red social
     *  token token de sesión de la red
     *
     */
    public void socialAuth(final Context context, final HeaderBean headers, String countryCode, String city, String provider, String appName,
                           final String identifier, String token, final SocialAuthListener socialAuthListener) throws JSONException {

        // Start.
        socialAuthListener.onSocialAuthStart();

        // REST API.
        String apiMethod = context.getString(R.string.uriSocialAuth);
        // The endpoint comes from a string resource. The parameter puts below can throw
        // JSONException to the caller after onSocialAuthStart has already fired.
        String uri = "https://rest.movies-api.example/" + apiMethod;

        // Parameters.
        JSONObject parametersJSONObject = new JSONObject();
        // With org.json, putting a null value removes the key, so a null provider, identifier,
        // token, country code or app name is simply left out of the form body.
        parametersJSONObject.put("provider", provider);
        parametersJSONObject.put("identifier", identifier);
        parametersJSONObject.put("token", token);
        parametersJSONObject.put("countryCode", countryCode);
        parametersJSONObject.put("appName", appName);
        // city is added only when non-null, and otherwise left out of the body.
        if(city != null){
            parametersJSONObject.put("city", city);
        }

        // Enviar request
        if (headers != null) {
            headers.setContentType("application/x-www-form-urlencoded");
        }

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        // Final alias read by getBody. It is the same object as parametersJSONObject.
        final JSONObject finalParametersJSONObject = parametersJSONObject;
        JsonObjectRequest request = new JsonObjectRequest(uri,parametersJSONObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {

                                UserInfoBean accountInfo = new UserInfoBean();
                                // Injects the caller's social identifier into the reply before
                                // parsing, so parseJsonSocial can read it as "socialId".
                                jsonObject.put("socialId", identifier);
                                accountInfo.parseJsonSocial(jsonObject);

                                // Call back.
                                socialAuthListener.onSocialAuthCompleted(accountInfo); // Complete.



                        } catch (Exception e) {

                            // Capturando error.
                            PapayaError error = new PapayaError();
                            // Any exception during parsing, including ones from the bean, becomes
                            // the fixed parse-error message.
                            error.setName("Error");
                            error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");
                            socialAuthListener.onSocialAuthFailed(error); // Error callback.
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                socialAuthListener.onSocialAuthFailed(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }


            // Form-encodes the same parameters. An empty map or a conversion error returns null,
            // so the POST goes out with no body.
            @Override
            public byte[] getBody() {
                try {
                    Map<String, String> parameters = PapayaUtil.jsonToHashMap(finalParametersJSONObject, null);
                    if (parameters != null && parameters.size() > 0) {
                        return PapayaUtil.encodeParameters(parameters, getParamsEncoding());
                    }
                } catch (JSONException e) {
                }
                return null;
            }


            /**
             * Captura los headers de respuesta.
             */
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Checando la respuesta del servidor.
                if (response.headers == null) {
                    // When the response carries no headers there is nothing to store, so parsing
                    // goes straight to JsonObjectRequest's default.
                    return super.parseNetworkResponse(response);
                }

                // Stores the response headers through the API singleton on Volley's network
                // thread. This happens before the listener runs, so later requests can use them.
                PapayaApi.getInstance().saveHeadersBrisalin(context, response.headers);
                return super.parseNetworkResponse(response);
            }
        };
        // 30000 ms timeout and a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Signed with the form body bytes that getBody will send.
        FandangoRequest.signRequest(uri, "POST", headers, request.getBody());
        requestQueue.add(request);
    }

    /**
     * Autenticación de Usuario.
     *
     * @param context                contexto.
     * @param headers                objeto de headers.
     * @param email                  email.
     * @param password               password.
     * @param appName                nombre de la aplicación.
     * @param loginListener          callback.
     */
    public void login(final Context context, final HeaderBean headers, String email, String password, String appName, final LoginListener loginListener) throws JSONException {
        // Start.
        loginListener.onLoginStart();

        // REST API.
        String apiMethod = context.getString(R.string.uriLogin);
        // Credentials are posted as a form to the login endpoint resolved from resources.
        String uri = "https://rest.movies-api.example/" + apiMethod;

        // Parameters.
        JSONObject parametersJSONObject = new JSONObject();
        // These puts can throw JSONException, which propagates out of login after onLoginStart has
        // already fired.
        parametersJSONObject.put("email", email);
        parametersJSONObject.put("password", password);
        parametersJSONObject.put("appName", appName);

        // Enviar request
        if (headers != null) {
            headers.setContentType("application/x-www-form-urlencoded");
        }

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        final JSONObject finalParametersJSONObject = parametersJSONObject;
        // The non-null JSON argument makes this a POST. getBody replaces the JSON with form pairs.
        JsonObjectRequest request = new JsonObjectRequest(uri, parametersJSONObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                            try{

                                UserInfoBean accountInfo = new UserInfoBean();
                                // parseJsonLogin fills the bean. A JSONException from it ends in
                                // the fixed parse-error message.
                                accountInfo.parseJsonLogin(response);

                                // Call back.
                                loginListener.onLoginCompleted(accountInfo); // Complete.

                            } catch (JSONException e) {
                                // Capturando error.
                                PapayaError error = new PapayaError();
                                error.setName("Error");
                                error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");
                                loginListener.onLoginFailed(error); // Error callback.
                            }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginListener.onLoginFailed(new PapayaError(error)); // Error callback.
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    // The content type is set again when Volley asks for headers, so the form type
                    // holds even if the shared HeaderBean was changed after login queued the
                    // request.
                    headers.setContentType("application/x-www-form-urlencoded");
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {
                try {
                    Map<String, String> parameters = PapayaUtil.jsonToHashMap(finalParametersJSONObject, null);
                    if (parameters != null && parameters.size() > 0) {
                        return PapayaUtil.encodeParameters(parameters, getParamsEncoding());
                    }
                } catch (JSONException e) {
                }

                return null;
            }

            /**
             * Captura los headers de respuesta.
             */
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Checando la respuesta del servidor.
                if (response.headers == null) {
                    return super.parseNetworkResponse(response);
                }

                // Saves the response headers before the default JSON parse, as socialAuth and
                // createAccount also do.
                PapayaApi.getInstance().saveHeadersBrisalin(context, response.headers);

                return super.parseNetworkResponse(response);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(uri, "POST", headers, request.getBody());
        requestQueue.add(request);
    }

    /**
     * Callbacks for createAccount. Completed receives the bean filled by parseJsonCreate.
     */
    public interface CreateAccountListener {
        void onCreateAccountStart();
        void onCreateAccountCompleted(UserInfoBean userInfoBean);
        void onCreateAccountFailed(PapayaError error);
    }

    /**
     * Creación de Usuario.
     *
     * @param context                contexto.
     * @param headers                objeto de headers.
     * @param email                  email.
     * @param password               password.
     * @param countryCode            código de país.
     * @param appName                identificador de aplicación.
     * @param createAccountListener  callback.
     */
    public void createAccount(final Context context, final HeaderBean headers, String email, String password, String firstName, String lastName,
                              String countryCode, String appName, final CreateAccountListener createAccountListener) throws JSONException {
        // Start.
        createAccountListener.onCreateAccountStart();

        // REST API.
        String apiMethod = context.getString(R.string.uriCreateAccount);
        // Endpoint from resources. The six fields below are posted as a form.
        String uri = "https://rest.movies-api.example/" + apiMethod;

        //Parameters
        JSONObject parametersJSONObject = new JSONObject();
        // Null values drop their keys, as with org.json generally. A JSONException here escapes to
        // the caller.
        parametersJSONObject.put("email", email);
        parametersJSONObject.put("password", password);
        parametersJSONObject.put("firstName", firstName);
        parametersJSONObject.put("lastName", lastName);
        parametersJSONObject.put("countryCode", countryCode);
        parametersJSONObject.put("appName", appName);

        // Enviar request
        if (headers != null) {
            headers.setContentType("application/x-www-form-urlencoded");
        }

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        final JSONObject finalParametersJSONObject = parametersJSONObject;
        JsonObjectRequest request = new JsonObjectRequest(uri,parametersJSONObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                            try {
                                UserInfoBean accountInfo = new UserInfoBean();
                                // A JSONException from parseJsonCreate becomes the fixed
                                // parse-error message, never a partly filled bean.
                                accountInfo.parseJsonCreate(jsonObject);

                                createAccountListener.onCreateAccountCompleted(accountInfo);

                            } catch (JSONException e) {

                                // Capturando error.
                                PapayaError error = new PapayaError();
                                error.setName("Error");
                                error.setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");
                                createAccountListener.onCreateAccountFailed(error); // Error callback.
                            }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                createAccountListener.onCreateAccountFailed(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }


            @Override
            public byte[] getBody() {
                try {
                    Map<String, String> parameters = PapayaUtil.jsonToHashMap(finalParametersJSONObject, null);
                    if (parameters != null && parameters.size() > 0) {
                        return PapayaUtil.encodeParameters(parameters, getParamsEncoding());
                    }
                } catch (JSONException e) {
                }
                return null;
            }


            /**
             * Captura los headers de respuesta.
             */
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Checando la respuesta del servidor.
                if (response.headers == null) {
                    return super.parseNetworkResponse(response);
                }

                // Response headers are stored before parsing, so they are kept even when the JSON
                // parse later fails.
                PapayaApi.getInstance().saveHeadersBrisalin(context, response.headers);
                return super.parseNetworkResponse(response);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(uri, "POST", headers, request.getBody());
        requestQueue.add(request);
    }

    /**
     * Callbacks for forgotPassword. Completed is always called with null, not with the server's
     * reply.
     */
    public interface ForgotPasswordListener {
        void onForgotPasswordStart();
        void onForgotPasswordCompleted(JSONObject jsonObject);
        void onForgotPasswordFailed(PapayaError error);
    }

    /**
     * Recuperar Contraseña de Usuario.
     *
     * @param context                contexto.
     * @param headers                objeto de headers.
     * @param email                  email.
     * @param forgotPasswordListener callback.
     */
    public void forgotPassword(final Context context, final HeaderBean headers, String email, final ForgotPasswordListener forgotPasswordListener) throws JSONException {
        // Start.
        forgotPasswordListener.onForgotPasswordStart();

        // REST API.
        String apiMethod = context.getString(R.string.uriForgotPassword);
        // Posts only the email as a form to the password-recovery endpoint.
        String uri = "https://rest.movies-api.example/" + apiMethod;

        //Parameters
        JSONObject parametersJSONObject = new JSONObject();
        // A null email removes the key, leaving the form body empty, so getBody returns null.
        parametersJSONObject.put("email", email);

        // Enviar request
        if (headers != null) {
            headers.setContentType("application/x-www-form-urlencoded");
        }

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        final JSONObject finalParametersJSONObject = parametersJSONObject;
        JsonObjectRequest request = new JsonObjectRequest(uri,parametersJSONObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The parsed reply is ignored, so the listener only learns that the
                        // request succeeded.
                        forgotPasswordListener.onForgotPasswordCompleted(null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forgotPasswordListener.onForgotPasswordFailed(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {
                try {
                    Map<String, String> parameters = PapayaUtil.jsonToHashMap(finalParametersJSONObject, null);
                    if (parameters != null && parameters.size() > 0) {
                        return PapayaUtil.encodeParameters(parameters, getParamsEncoding());
                    }
                } catch (JSONException e) {
                }

                return null;
            }

            /**
             * Captura los headers de respuesta.
             */
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Un 200 se toma como éxito sin interpretar el cuerpo.
                if (response.statusCode == 200) {
                    // A 200 reply becomes an empty JSON object without reading the body and
                    // without storing headers, so an empty or non-JSON 200 body still counts as
                    // success.
                    return Response.success(new JSONObject(),
                            HttpHeaderParser.parseCacheHeaders(response));
                }

                // Checando la respuesta del servidor.
                if (response.headers == null) {
                    return super.parseNetworkResponse(response);
                }

                // Other 2xx statuses store the headers and then parse normally. For example, a 204
                // with an empty body fails JSON parsing and reaches the error listener as a
                // ParseError.
                PapayaApi.getInstance().saveHeadersBrisalin(context, response.headers);

                return super.parseNetworkResponse(response);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(uri, "POST", headers, request.getBody());
        requestQueue.add(request);
    }

    /**
     * Callbacks for getAccountTypes. Completed receives the parsed types and the server's default
     * type id as an int.
     */
    public interface GetAccountTypesListener {
        void startGetAccountTypesListener();
        void onGetAccountTypesComplete(List<TypeAccount> typeAccounts, int defaultType);
        void onGetAccountTypesError(PapayaError error);
    }

    /**
     * GETs the list of account id types and the default one. 60 s timeout and no retries.
     */
    public void getAccountTypes(final Context context, final HeaderBean headers, final GetAccountTypesListener accountTypesListener) {
        accountTypesListener.startGetAccountTypesListener();

        // REST API.
        String apiMethod = context.getString(R.string.uriCinecoAccountType);
        String url = "https://rest.movies-api.example/" + apiMethod;

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JsonObjectRequest volleyRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {
                            Gson gson = new Gson();
                            // TypeToken keeps the generic List element type so Gson builds
                            // TypeAccount objects and not maps.
                            Type listType = new TypeToken<List<TypeAccount>>() {}.getType();
                            List<TypeAccount> typeAccounts = gson.fromJson(jsonObject.getJSONArray("idTypes").toString(), listType);

                            // Both "idTypes" and "defaultIdType" are required. A missing one
                            // throws JSONException before the listener is called.
                            accountTypesListener.onGetAccountTypesComplete(typeAccounts, jsonObject.getInt("defaultIdType"));

                        } catch (JSONException e) {

                            //Error callback.
                            PapayaError paError = new PapayaError();
                            // setErrorParse fills the error with its parse-failure preset instead
                            // of the fixed message used elsewhere.
                            paError.setErrorParse();
                            accountTypesListener.onGetAccountTypesError(paError);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Callback de error.
                accountTypesListener.onGetAccountTypesError(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "GET", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Callbacks for the document-based account creation. Completed receives the User that was
     * mapped from the reply and stored.
     */
    public interface CreateAccountCinecoListener {
        void startCreateAccountCineco();
        void onCreateAccountCinecoComplete(User userVO);
        void onCreateAccountCinecoError(PapayaError error);
    }

    /**
     * Registers an account with personal and document data posted as a form. On success the
     * returned user is saved to preferences and analytics before the listener is told.
     */
    public void createAccountCineco(final Context context, final HeaderBean headers, final String firstName, final String lastName,
                              final String email, final String password, final String documentType, final String documentNumber,
                              final String gender, final String birthday, final CreateAccountCinecoListener listener) {
        listener.startCreateAccountCineco();

        // REST API.
        String apiMethod = context.getString(R.string.uriCinecoCreateAccount);
        String url = "https://rest.movies-api.example/" + apiMethod;

        // Parameters, sent in the form body.
        final JSONObject parameters = new JSONObject();
        try {
            // The puts are silently ignored on JSONException, and null values leave their keys out
            // of the form.
            parameters.put("firstName", firstName);
            parameters.put("lastName", lastName);
            parameters.put("email", email);
            parameters.put("password", password);
            parameters.put("documentType", documentType);
            parameters.put("documentNumber", documentNumber);
            parameters.put("gender", gender);
            parameters.put("birthday", birthday);
        } catch (JSONException e) { }

        if (headers != null) {
            headers.setContentType("application/x-www-form-urlencoded");
        }

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JsonObjectRequest volleyRequest = new JsonObjectRequest(url, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Registra usuario
                        Gson gson = new Gson();
                        // The whole reply is mapped onto User. Keys with no matching field are
                        // ignored.
                        User userVO = gson.fromJson(jsonObject.toString(), User.class);

                        // saveUser's boolean result is the success test. Analytics is updated only
                        // when the save worked, and a false result is reported as a parse error.
                        if (PreferencesManager.saveUser(userVO)) {
                            AnalyticsManager.saveUser(userVO);
                            listener.onCreateAccountCinecoComplete(userVO);
                        } else {
                            // A failed save is reported as a parse error, since setErrorParse is
                            // the only failure type used here.
                            PapayaError paError = new PapayaError();
                            paError.setErrorParse();
                            listener.onCreateAccountCinecoError(paError);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                listener.onCreateAccountCinecoError(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {
                try {
                    Map<String, String> map = PapayaUtil.jsonToHashMap(parameters, null);
                    if (map != null && map.size() > 0) {
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());
                    }
                } catch (JSONException e) {
                }
                return null;
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "POST", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Callbacks for the document-based login. Completed receives the User mapped from the reply
     * and stored.
     */
    public interface LoginCinecoListener {
        void startLoginCineco();
        void onLoginCinecoComplete(User userVO);
        void onLoginCinecoError(PapayaError error);
    }

    /**
     * Posts email, password and provider as a form. The reply may carry a nested userStatus, which
     * is stored first, and then the user is mapped and saved.
     */
    public void loginCineco(final Context context, final HeaderBean headers, final String email, final String password, String provider, final LoginCinecoListener listener) {
        listener.startLoginCineco();

        // REST API.
        String apiMethod = context.getString(R.string.uriCinecoLogin);
        String url = "https://rest.movies-api.example/" + apiMethod;

        // Parameters, sent in the form body.
        final JSONObject parameters = new JSONObject();
        try {
            parameters.put("email", email);
            parameters.put("password", password);
            parameters.put("provider", provider);
        } catch (JSONException e) { }

        if (headers != null) {
            headers.setContentType("application/x-www-form-urlencoded");
        }

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JsonObjectRequest volleyRequest = new JsonObjectRequest(url, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Save user status.
                        try {
                            // The status is stored only when the key is present and not null. A
                            // status-storing failure does not stop the login.
                            if (jsonObject.has("userStatus") && !jsonObject.isNull("userStatus"))
                                UserStatusDao.getInstance().saveAll(context, jsonObject.getJSONObject("userStatus"));
                        } catch (JSONException e) {
                            // The failure is only printed, and mapping and saving the user
                            // continue.
                            e.printStackTrace();
                        }

                        Gson gson = new Gson();
                        // Maps the full reply onto User, including the userStatus object when
                        // present, subject to User's own fields.
                        User userVO = gson.fromJson(jsonObject.toString(), User.class);

                        // As in account creation, success depends on saveUser returning true.
                        // Analytics is updated only then.
                        if (PreferencesManager.saveUser(userVO)) {
                            AnalyticsManager.saveUser(userVO);
                            listener.onLoginCinecoComplete(userVO);
                        } else {
                            PapayaError paError = new PapayaError();
                            paError.setErrorParse();
                            listener.onLoginCinecoError(paError);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onLoginCinecoError(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }

            @Override
            public byte[] getBody() {
                try {
                    Map<String, String> map = PapayaUtil.jsonToHashMap(parameters, null);
                    if (map != null && map.size() > 0) {
                        return PapayaUtil.encodeParameters(map, getParamsEncoding());
                    }
                } catch (JSONException e) {
                }
                return null;
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "POST", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Callbacks for the client lookup by document. Completed receives the found User after it has
     * been stored.
     */
    public interface QueryClientCinecoListener {
        void startQueryClientCineco();
        void onQueryClientCinecoComplete(User userVO);
        void onQueryClientCinecoError(PapayaError error);
    }

    /**
     * Looks up a client by document type and number with a GET. The returned user is saved as the
     * current user through PreferencesManager, in the same way as after login.
     */
    public void queryClientCineco(final Context context, final HeaderBean headers, final String documentType, final String documentNumber, final QueryClientCinecoListener listener) {
        listener.startQueryClientCineco();

        // REST API.
        String apiMethod = context.getString(R.string.uriCinecoQueryClient, documentType, documentNumber);
        // The resource template is filled positionally with documentType and then documentNumber.
        String url = "https://rest.movies-api.example/" + apiMethod;

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JsonObjectRequest volleyRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        Gson gson = new Gson();
                        // No try here. The reply is mapped directly onto User.
                        User userVO = gson.fromJson(jsonObject.toString(), User.class);

                        // Saving is the success gate. A false result is reported through
                        // onQueryClientCinecoError as a parse error.
                        if (PreferencesManager.saveUser(userVO)) {
                            AnalyticsManager.saveUser(userVO);

                            listener.onQueryClientCinecoComplete(userVO);
                        } else {
                            PapayaError paError = new PapayaError();
                            paError.setErrorParse();
                            listener.onQueryClientCinecoError(paError);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onQueryClientCinecoError(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "GET", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Callbacks for getCinecoCards. Completed receives the StatusCard list parsed from the "cards"
     * array.
     */
    public interface GetCinecoCardsListener {
        void startGetCinecoCards();
        void onGetCinecoCardsComplete(List<StatusCard> cards);
        void onGetCinecoCardsError(PapayaError error);
    }

    /**
     * GETs the client's cards. The template is filled with clientId and then token. 60 s timeout
     * and no retries.
     */
    public void getCinecoCards(final Context context, final HeaderBean headers, String clientId, String token, final GetCinecoCardsListener listener) {
        listener.startGetCinecoCards();

        // REST API.
        String apiMethod = context.getString(R.string.uriCinecoCards, clientId, token);
        String url = "https://rest.movies-api.example/" + apiMethod;

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JsonObjectRequest volleyRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Gson gson = new Gson();
                        // The type token is built before the try, so only reading the "cards"
                        // array can fall into the JSONException branch.
                        Type listType = new TypeToken<List<StatusCard>>() {}.getType();
                        try {
                            // The list is only as long as the JSON array. An empty array gives an
                            // empty list and not an error.
                            List<StatusCard> statusCards = gson.fromJson(jsonObject.getJSONArray("cards").toString(), listType);

                            listener.onGetCinecoCardsComplete(statusCards);

                        } catch (JSONException e) {

                            //Error callback.
                            PapayaError paError = new PapayaError();
                            paError.setErrorParse();
                            listener.onGetCinecoCardsError(paError);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                listener.onGetCinecoCardsError(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "GET", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Callbacks for getCinecoCardDetail. Completed receives the raw detail JSON, not a parsed
     * bean.
     */
    public interface GetCinecoCardDetailListener {
        void startGetCinecoCardDetail();
        void onGetCinecoCardDetailComplete(JSONObject statusCard);
        void onGetCinecoCardDetailError(PapayaError error);
    }

    /**
     * GETs one card's detail. The template is filled with clientId, token and cardId in that
     * order.
     */
    public void getCinecoCardDetail(final Context context, final HeaderBean headers, String clientId, String token, String cardId, final GetCinecoCardDetailListener listener) {
        listener.startGetCinecoCardDetail();

        // REST API.
        String apiMethod = context.getString(R.string.uriCinecoCardDetail, clientId, token, cardId);
        String url = "https://rest.movies-api.example/" + apiMethod;

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JsonObjectRequest volleyRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        // No parsing is done here, so the caller must read the fields it needs
                        // from the raw JSON.
                        listener.onGetCinecoCardDetailComplete(jsonObject);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Capturando error.
                listener.onGetCinecoCardDetailError(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }

                return super.getHeaders();
            }
        };
        // 30000 ms timeout, shorter than the 60 s card list call, with a single attempt.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "GET", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Get Tickets from server.
     */
    public interface GetTicketsListener {
        /**
         * Start fires synchronously. Completed then gets whatever TicketDao.saveAll returns for
         * the reply.
         */
        void startGetTickets();
        void onGetTicketsComplete(JSONObject tickets);
        void onGetTicketsError(PapayaError error);
    }

    /**
     * Posts the session token as a form and stores the returned tickets through TicketDao before
     * reporting them.
     */
    public void getTickets(final Context context, final HeaderBean headers, String token, final GetTicketsListener listener) {
        listener.startGetTickets();

        // REST API.
        String apiMethod = context.getString(R.string.uriTickets);
        String url = "https://rest.movies-api.example/" + apiMethod;

        if (headers != null) {
            headers.setContentType("application/x-www-form-urlencoded");
        }

        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        // A null token removes the key, leaving the form empty, so getBody returns null and the
        // POST has no body.
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("token", token);
        } catch (JSONException e) { }

        // The non-null JSON argument makes this a POST. The JSON is replaced by the form body from
        // getBody.
        JsonObjectRequest volleyRequest = new JsonObjectRequest(url, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A new TicketDao is created for each reply. The listener receives
                        // saveAll's return value, not the raw response.
                        listener.onGetTicketsComplete(new TicketDao().saveAll(context, jsonObject));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onGetTicketsError(new PapayaError(error));
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }
                return super.getHeaders();
            }
            @Override
            public byte[] getBody() {
                try {
                    // Reads the same parameter object built above, captured directly because it is
                    // never reassigned.
                    Map<String, String> parameters_map = PapayaUtil.jsonToHashMap(parameters, null);
                    if (parameters_map != null && parameters_map.size() > 0) {
                        return PapayaUtil.encodeParameters(parameters_map, getParamsEncoding());
                    }
                } catch (JSONException e) { }
                return null;
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "POST", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Send feedback.
     */
    public void sendFeedback(final Context context, String url, String options, String comments, String email, String phone, String app, String platform, String versionApp, String device, String location, final HeaderBean headers) {
        // Posts feedback to a caller-supplied full URL with no callbacks, so the caller cannot
        // observe the result. The HeaderBean's content type is not changed here.
        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        // Keys are sent exactly as written here. The server-side names must match them character
        // for character.
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("options", options);
            parameters.put("coments", comments);
            parameters.put("email", email);
            parameters.put("phone", phone);
            parameters.put("app", app);
            parameters.put("platform", platform);
            parameters.put("versionApp", versionApp);
            parameters.put("location", location);
            parameters.put("device", device);
        } catch (JSONException e) { }

        // Non-null parameters make this a POST to the given URL, with the form body from getBody.
        JsonObjectRequest volleyRequest = new JsonObjectRequest(url, parameters,
                new Response.Listener<JSONObject>() {
                    // Both listeners are empty, so success, failure and timeout are all discarded.
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }
                return super.getHeaders();
            }
            @Override
            public byte[] getBody() {
                try {
                    Map<String, String> parameters_map = PapayaUtil.jsonToHashMap(parameters, null);
                    if (parameters_map != null && parameters_map.size() > 0) {
                        return PapayaUtil.encodeParameters(parameters_map, getParamsEncoding());
                    }
                } catch (JSONException e) { }
                return null;
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Signed with the caller's URL and the form bytes, as with the fixed-endpoint calls.
        FandangoRequest.signRequest(url, "POST", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Send status push.
     */
    public void sendPushStatus(final Context context, String url, String token, String id_push, String country, String push, final HeaderBean headers) {
        // Reports whether push notifications are active for this token and push id. This is
        // fire-and-forget, with no callbacks.
        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("token", token);
            parameters.put("push_id", id_push);
            parameters.put("country", country);
            // isActive is forwarded as the caller's string unchanged, unlike sendPeliculaFav,
            // which converts a boolean.
            parameters.put("isActive", push);
        } catch (JSONException e) { }

        JsonObjectRequest volleyRequest = new JsonObjectRequest(url, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }
                return super.getHeaders();
            }
            @Override
            public byte[] getBody() {
                try {
                    Map<String, String> parameters_map = PapayaUtil.jsonToHashMap(parameters, null);
                    if (parameters_map != null && parameters_map.size() > 0) {
                        return PapayaUtil.encodeParameters(parameters_map, getParamsEncoding());
                    }
                } catch (JSONException e) { }
                return null;
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "POST", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Send movie's favorite
     */
    public void sendPeliculaFav(final Context context, String url, String token, String idMovie, String country, boolean inFavorites, final HeaderBean headers) {
        // Adds or removes a movie from favorites on a caller-supplied URL. This is
        // fire-and-forget, with no callbacks.
        RequestQueue requestQueue = FandangoVolleyRequest.getRequestQueue(context);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("token", token);
            parameters.put("id_movie", idMovie);
            parameters.put("country", country);
            // The boolean becomes "1" or "0". For example, inFavorites true sends isActive=1.
            parameters.put("isActive", inFavorites?"1":"0");
        } catch (JSONException e) { }

        // POST, because the parameters are non-null. Both listeners below discard the outcome.
        JsonObjectRequest volleyRequest = new JsonObjectRequest(url, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    FandangoUtil.mapLog(headers.toHashMap());
                    return headers.toHashMap();
                }
                return super.getHeaders();
            }
            @Override
            public byte[] getBody() {
                try {
                    Map<String, String> parameters_map = PapayaUtil.jsonToHashMap(parameters, null);
                    if (parameters_map != null && parameters_map.size() > 0) {
                        return PapayaUtil.encodeParameters(parameters_map, getParamsEncoding());
                    }
                } catch (JSONException e) { }
                return null;
            }
        };
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        FandangoRequest.signRequest(url, "POST", headers, volleyRequest.getBody());
        requestQueue.add(volleyRequest);
    }

    /**
     * Callbacks handed to the cover photo task, which reports either a local file path or an error
     * message.
     */
    public interface CoverPhotoListener {
        void onCoverPhotoComplete(String localPath);
        void onCoverPhotoError(String message);
    }

    /**
     * Downloading a cover photo for user.
     */
    public void getCoverPhoto(String idFacebook, String appId, String appSecret, final CoverPhotoListener listener) {
        // Creates a new task per call and starts it with execute. The listener is passed straight
        // to the task.
        new CoverPhotoAsyncTask(idFacebook, appId, appSecret, listener).execute();
    }
}
