/*
 * Acts as the Android Application object: at process start it installs the security provider, then
 * sets up preferences and the analytics, crash-reporting and attribution SDKs before letting the
 * framework finish creation. The rest of the class is helpers that other components call on the
 * single application instance. These build the HTTP header bean for API calls, read and write a
 * private preference store, check connectivity, format device detail strings and lazily create the
 * analytics tracker. All the preference helpers open the same store named by PREFERENCES, keyed
 * either by the TAG_ constants or by a key the caller supplies.
 */
package pe.jalvedex.movil;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.config.Config;
import com.brisalin.config.ConfigDaoImpl;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.bean.PayBean;
import com.brisalin.pay.bean.Ticket;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.jalvedex.util.PapayaUtil;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.bean.HeaderBean;
import pe.jalvedex.common.FlavorConstants;
import pe.jalvedex.common.data.service.FandangoRequest;
import pe.jalvedex.common.util.FandangoUtil;
import pe.jalvedex.movil.model.entities.SearchResultBean;

import timber.log.Timber;

public class Configuracion extends Application {
	/**
	 * Public mutable state on the application object, so every component that reaches it through
	 * the application context reads and writes the same instances.
	 */
	public String url;
	public PayBean currentPayBean;
	public Ticket currentTicket;
	/**
	 * Name of the private SharedPreferences file that every preference helper below opens.
	 */
	public static final String PREFERENCES= "shPrfPapaya";
	public static final String TAG_UBIGEO= "ubigeo";
	public static final String TAG_DATE_FIRST_LAUNCH = "date_firstlaunch";
	public static final String TAG_DATE_LAST_LAUNCH = "date_lastLaunch";
	public static final String TAG_LAUNCH_COUNT = "launch_count";
	public static final String TAG_DONT_SHOW_AGAIN= "dontshowagain";
	public static final String TAG_IMAXNAME= "imaxName";
	public static final String TAG_IMAXID= "imaxId";
	public static final String TAG_CCSAVE= "ccsave";
	public static final String TAG_PAYMENT_DEFAULT= "payment_default";
	public List<String> currentImages;
	/**
	 * Created on the first getTracker call and reused afterwards.
	 */
	private Tracker mTracker;
	public static final int UVK_ID= 1;
	public static final boolean SIGNIN_API_ENABLED_DEFAULT = true;


	@Override
	public void onCreate(){
		// Runs first and outside the try block, so the updated security provider is in place
		// before any SDK below opens a connection; its own failures are only logged.
		this.installProviderGooglePlayServices();
		// Any exception in this block is logged and skips all remaining setup steps, so the order
		// matters: PreferencesManager must be initialised before AnalyticsManager reads the user
		// id.
		try{
			/*INIT SHPREFERENCES*/
			PreferencesManager.init(this.getApplicationContext());

            /*CLEVERTAP*/
            CleverTapAPI.changeCredentials(getString(R.string.CLEVERTAP_ACCOUNT_ID), getString(R.string.CLEVERTAP_TOKEN));
            CleverTapAPI cleverTapAPI = CleverTapAPI.getInstance(getApplicationContext());
            // Feeds the SDK's own last known location back into it as the current location.
            cleverTapAPI.setLocation(cleverTapAPI.getLocation());
            cleverTapAPI.setOptOut(false);
            cleverTapAPI.enableDeviceNetworkInfoReporting(true);
            /*
             * Registers this application for automatic notification of
             * activity lifecycle events.
             */
            ActivityLifecycleCallback.register(this);
			/*END CLEVERTAP*/

            FacebookSdk.sdkInitialize(this.getApplicationContext());
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.INFO);
            Fabric.with(this, new Crashlytics());
            setupAppFlyer();

            AnalyticsManager.init(this);
            // A null user id from the preferences initialised above reports "Signed out"; any
            // non-null id reports "Signed in".
            AnalyticsManager.setLoggedStatus((PreferencesManager.getIdUser() == null) ? "Signed out" : "Signed in");
		}catch(Exception e){Crashlytics.logException(e);}
		// Called after the setup block, whether or not that block threw.
		super.onCreate();
	}

	/**
	 * Updates the device security provider through Google Play services; repairable or unavailable
	 * errors are only logged, and startup continues without the update.
	 */
	private void installProviderGooglePlayServices() {
		try {
			ProviderInstaller.installIfNeeded(this);
		}
		catch (GooglePlayServicesRepairableException e) {
			Timber.e("GooglePlayServicesRepairable: " + e.getMessage());
		}
		catch (GooglePlayServicesNotAvailableException e) {
			Timber.e("GooglePlayServicesNotAvailable: " + e.getMessage());
		}

	}

    /**
     * Starts attribution tracking with the key from resources and registers a listener whose
     * callbacks only write to the debug log.
     */
    private void setupAppFlyer() {
		AppsFlyerLib.getInstance().startTracking(this, getString(R.string.appflyer_app_key));

		AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionDataMap) {
				for (String attrName : conversionDataMap.keySet())
					Timber.d("AppsFlyer_4.8.11" + "attribute: " + attrName + " = " + conversionDataMap.get(attrName));

				// Map.get returns null for an absent key, so a missing attribute is logged as, for
				// example, "Media Source: null".
				String status = "Install Type: " + conversionDataMap.get("af_status");
				String media_source = "Media Source: " + conversionDataMap.get("media_source");
				String install_type = "Install Time(GMT): " + conversionDataMap.get("install_time");
				String click_type = "Click Time(GMT): " + conversionDataMap.get("click_time");

				Timber.d("AppsFlyer_4.8.11" + status);
				Timber.d("AppsFlyer_4.8.11" + media_source);
				Timber.d("AppsFlyer_4.8.11" + install_type);
				Timber.d("AppsFlyer_4.8.11" + click_type);
			}

			@Override
			public void onInstallConversionFailure(String errorMessage) {
				Timber.d("AppsFlyer_4.8.11" + "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Timber.d("AppsFlyer_4.8.11" + "error onAttributionFailure : " + errorMessage);
			}
		});
    }

	/**
	 * Builds the request header bean. Accept-Language comes from the default locale, for example
	 * "es-PE", but is forced to "es-ar" for the two flavors checked. User agent and fingerprint
	 * share one string, such as "<app name> - Android - Pixel 3 - 10 - 2.1.0".
	 */
	public HeaderBean getHeaderBean() {
		String contentType = "application/json";
		// A locale without a country yields a trailing dash, for example "es-".
		String acceptLanguage= Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
        // Stays empty if the package lookup fails, so user agent and fingerprint are then both
        // empty strings.
        String appVersionCip = "";
        try {
			appVersionCip = getString(R.string.app_name) + " - Android - " + Build.MODEL + " - " + Build.VERSION.RELEASE + " - " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Crashlytics.logException(e);
		}

		HeaderBean headerBean = new HeaderBean();
		headerBean.setContentType(contentType);
		if (FlavorConstants.INSTANCE.isVillage() || FlavorConstants.INSTANCE.isMultiplex()) {
			headerBean.setAcceptLanguage("es-ar");
		} else {
			headerBean.setAcceptLanguage(acceptLanguage);
		}
		headerBean.setUserAgent(appVersionCip);
		headerBean.setAppVersion(Integer.toString(FandangoUtil.getAppVersionCode(this)));
		headerBean.setFingerprint(appVersionCip);
		headerBean.setClientIp(PapayaUtil.getLocalIpAddress());
		Config configFile = ConfigDaoImpl.INSTANCE.getConfigFile();
		// Without a config file the request stays signed
		boolean signinApiEnabled = (configFile != null) ? configFile.getSigningApiEnabled() : true;
		// Only an explicit false from the config file passes the bean to unSignRequest before it
		// is returned.
		if (!signinApiEnabled) {
			FandangoRequest.unSignRequest(headerBean);
		}
		return headerBean;
	}

	/**
	 * Static twin of getHeaderBean that builds the same header from a caller-supplied context, for
	 * use where the application instance is not at hand.
	 */
	public static HeaderBean getHeaderBean(Context context) {
		String contentType = "application/json";
		String acceptLanguage= Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
		String appVersionCip = "";
		try {
			appVersionCip = context.getString(R.string.app_name) + " - Android - " + Build.MODEL + " - " + Build.VERSION.RELEASE + " - " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Crashlytics.logException(e);
		}

		HeaderBean headerBean = new HeaderBean();
		headerBean.setContentType(contentType);
		if (FlavorConstants.INSTANCE.isVillage() || FlavorConstants.INSTANCE.isMultiplex()) {
			headerBean.setAcceptLanguage("es-ar");
		} else {
			headerBean.setAcceptLanguage(acceptLanguage);
		}
		headerBean.setUserAgent(appVersionCip);
		headerBean.setAppVersion(Integer.toString(FandangoUtil.getAppVersionCode(context)));
		headerBean.setFingerprint(appVersionCip);
		headerBean.setClientIp(PapayaUtil.getLocalIpAddress());
		Config configFile = ConfigDaoImpl.INSTANCE.getConfigFile();
		// Without a config file the request stays signed
		boolean signinApiEnabled = (configFile != null) ? configFile.getSigningApiEnabled() : true;
		if (!signinApiEnabled) {
			FandangoRequest.unSignRequest(headerBean);
		}
		return headerBean;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here, before onCreate, so classes kept in secondary dex files can be loaded by
		// the setup code that runs there.
		MultiDex.install(this);
	}

	/*SHARE PREFERENCES FUNCTIONS*/
	/*FAVORITOS*/
	public void setListOfItems(List<SearchResultBean> list, String key) throws JSONException {
		// Stored as {"saved_list": "<array text>"}, with the array serialised to a string inside
		// the object, so getListOfItems parses twice. The key is cleared first, so a null or empty
		// list leaves nothing stored under it.
		int i=0;
		SharedPreferences sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed= sp.edit();
		reloadList(key);
		if(list!=null && list.size()>0){
			String item_names[] = new String[list.size()];
			JSONArray newJson = new JSONArray();
			JSONObject jComplete = new JSONObject();
			for(SearchResultBean bean : list){
				JSONObject itemFav= new JSONObject();
				itemFav.put("id_movie", bean.id);
				itemFav.put("name_movie",bean.nombre );
				itemFav.put("url_image",bean.urlImagen );
				newJson.put(itemFav);
				item_names[i]= bean.nombre;
				i++;
			}
			jComplete.put("saved_list", newJson.toString());
			ed.putString(key, jComplete.toString());
			ed.commit();
		}
	}

	/**
	 * Returns an empty list when the key is absent. If parsing fails partway, the error is logged
	 * and the items read before the failure are returned.
	 */
	public List<SearchResultBean> getListOfItems(String key){
		List< SearchResultBean> off= new ArrayList<SearchResultBean>();
		SharedPreferences sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String jsonSaved= sp.getString(key, null);
		if(jsonSaved!=null){
			try {
				JSONObject jOIn = new JSONObject(jsonSaved);
				JSONArray json= new JSONArray(jOIn.getString("saved_list"));
				for(int i=0; i< json.length();i++){
					JSONObject itemSaved= json.getJSONObject(i);
					SearchResultBean item= new SearchResultBean();
					item.readJsonSearch(itemSaved);
					off.add(item);
				}
			} catch (Exception e) {
				Timber.e("LIST ITEMS Error guardando " + key, e);
			}
		}
		return off;
	}

	public void reloadList(String key){
		SharedPreferences sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed= sp.edit();
		// Writing null through the editor removes the key, so getListOfItems then returns an empty
		// list.
		ed.putString(key, null);
		ed.commit();
	}
	/*END FAVORITOS*/

	/*CREDIT CARD SAVE*/
	public void setCreditCardSave(String cc){
		// Stores the string under TAG_CCSAVE; getCreditCardSave returns null until this has been
		// called.
		SharedPreferences sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed= sp.edit();
		ed.putString(TAG_CCSAVE, cc);
		ed.commit();
	}

	public String getCreditCardSave(){
		SharedPreferences sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return sp.getString(TAG_CCSAVE, null);
	}
	/*END CREDIT CARD SAVE*/

	/*UBIGEO SAVE*/
	public void setUbigeo(int ubigeo){
		SharedPreferences sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed= sp.edit();
		ed.putInt(TAG_UBIGEO, ubigeo);
		ed.commit();
	}

	public int getUbigeo(){
		SharedPreferences sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Returns -1 when no ubigeo has been stored.
		return sp.getInt(TAG_UBIGEO, -1);
	}
	/*END UBIGEO SAVE*/

	/*STORE LAST PAYMENT DEFAULT*/
	public void setPaymentDefault(String payment){
		SharedPreferences sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed= sp.edit();
		ed.putString(TAG_PAYMENT_DEFAULT, payment);
		ed.commit();
	}

	public String getPaymentDefault(){
		SharedPreferences sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return sp.getString(TAG_PAYMENT_DEFAULT, null);
	}
	/*END STORE LAST PAYMENT DEFAULT*/
	/*END SHARE PREFERENCES FUNCTIONS*/

	/*CONTROL OF LAST DATE LAUNCH*/
	public int getCurrentDate(){
		// Day of the year from 1 to 366, restarting each January; for example, February 1 gives
		// 32.
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}
	/*END CONTROL OF LAST DATE LAUNCH*/

	/*CHECK THE STATUS OF INTERNET*/
	public boolean chkStatus(){
		try{
			final ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			// A network that is still connecting counts as online; any exception while querying
			// returns false.
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
				return true;
			else
				return false;
		}catch(Exception e){return false;}
	}
	/*END CHECK STATUS OF INTERNET*/

	public static final String ARGENTINA = "AR";
	/**
	 * These codes and ARGENTINA above are ISO 3166-1 alpha-2 country codes.
	 */
	public static final String COLOMBIA = "CO";
	public static final String CHILE = "CL";
	public static final String PERU = "PE";
	public static final String BRASIL = "BR";
	public static final String BOLIVIA = "BO";
	public static final String ECUADOR = "EC";
	public static final String MEXICO = "MX";
	public static final String COSTA_RICA = "CR";
	public static final String GUATEMALA = "GT";
	public static final String REPUBLICA_DOMINICANA = "DO";
	public static final String URUGUAY = "UY";
	public static final String VENEZUELA = "VE";
	public static final String HONDURAS = "HN";
	public static final String PARAGUAY = "PY";
	public static final String NICARAGUA = "NI";
	public static final String PANAMA = "PA";
	public static final String PUERTO_RICO = "PR";

	/*POST PARAMETERS*/
	public JSONObject getUserLikeJson() throws JSONException {
		// With Android's JSONObject, putting a null value removes the key, so a signed-out user
		// yields a body missing "id" or "accessToken".
		JSONObject js = new JSONObject();
		js.put("id", PreferencesManager.getIdUser());
		js.put("accessToken", PreferencesManager.getToken());
		return js;
	}
	/*END POST PARAMETERS*/

	/*MESSAGES*/
	public static void printI(String message){
		// The prefix has no separator, so printI("start") logs "PAPAYAstart".
		Timber.i("PAPAYA"+message);
	}

	public static void printE(String message){
		Timber.e("PAPAYA" + message);
	}

	public static String getAppDetail(Context context){
		// Produces, for example, "Android - <fixed name> - 42 - Pixel 3 | 10"; if the package
		// lookup fails, the version code and its separator are left out.
		StringBuilder sb = new StringBuilder();
		sb.append("Android");
		sb.append(" - ");
		sb.append("RoyalFilms");
		sb.append(" - ");
		try {
			sb.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
			sb.append(" - ");
		} catch (PackageManager.NameNotFoundException e) {
			Crashlytics.logException(e);
		}
		sb.append(Build.MODEL+" | "+Build.VERSION.RELEASE);
		return sb.toString();
	}
	/*END MESSAGES*/

	synchronized public Tracker getTracker(){

		// The method is synchronized, so concurrent first calls create a single tracker from
		// R.xml.app_tracker instead of two.
		if(mTracker==null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		}
		return mTracker;
	}
}
