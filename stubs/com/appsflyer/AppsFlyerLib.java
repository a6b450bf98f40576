/*
 * Stand-in for the AppsFlyer SDK, which is not served here: attribution is worked out on the
 * device only (install time, launch count, parameters of deep links the app is opened with) and
 * kept in SharedPreferences; nothing is sent over the network.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide tracker.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";
    private static final String KEY_ATTRIBUTION = "deeplinkAttribution";
    private static final String KEY_LAUNCH_COUNT = "launchCount";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Listener registered by the app; DeepLinkAttributionCallback reads it directly. */
    static AppsFlyerConversionListener conversionListener;

    private boolean tracking;
    private Uri lastDeepLink;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Starts tracking once per process: counts the launch, watches resumed activities for deep
     * links, and then hands the install conversion data to the listener registered by that time.
     * A blank dev key starts nothing.
     */
    public synchronized void startTracking(Application application, String devKey) {
        if (tracking) {
            return;
        }
        if (devKey == null || devKey.trim().isEmpty()) {
            Log.e(TAG, "Dev key is missing, tracking not started");
            return;
        }
        tracking = true;
        final Context context = application.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCH_COUNT, launchCount).apply();
        application.registerActivityLifecycleCallbacks(new DeepLinkWatcher(this));
        new Handler(Looper.getMainLooper()).post(() -> deliverConversionData(context, launchCount == 1));
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    /**
     * Merges the query parameters of a new deep link into the stored attribution, through
     * DeepLinkAttributionCallback. A link without parameters is reported as an attribution failure.
     */
    void handleDeepLink(Activity activity) {
        Intent intent = activity.getIntent();
        Uri data = intent != null ? intent.getData() : null;
        if (data == null || data.equals(lastDeepLink)) {
            return;
        }
        lastDeepLink = data;
        Context context = activity.getApplicationContext();
        DeepLinkAttributionCallback callback = new DeepLinkAttributionCallback(this, loadAttribution(context), new WeakReference<>(context));
        if (!data.isHierarchical()) {
            callback.onAttributionFailure("Deep link has no parameters: " + data);
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : data.getQueryParameterNames()) {
            params.put(name, data.getQueryParameter(name));
        }
        if (params.isEmpty()) {
            callback.onAttributionFailure("Deep link has no parameters: " + data);
        } else {
            params.put("link", data.toString());
            callback.onAttributionReceived(params);
        }
    }

    /**
     * Stores one string value in this SDK's preferences.
     */
    static void saveDataToSharedPreferences(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Hands merged attribution data to the registered listener, if any.
     */
    static void deliverAppOpenAttribution(Map<String, String> attributionData) {
        AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            listener.onAppOpenAttribution(attributionData);
        }
    }

    /**
     * Builds the conversion data known on the device: an install counts as non-organic once a
     * deep link brought attribution values, which are then included.
     */
    private void deliverConversionData(Context context, boolean firstLaunch) {
        AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        long installTime;
        try {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            listener.onInstallConversionFailure("Install time unknown: " + e.getMessage());
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, String> attribution = loadAttribution(context);
        Map<String, String> conversionData = new HashMap<>(attribution);
        // Whether an install is organic depends here only on deep-link values stored on the
        // device, unlike the AppsFlyer SDK, where the conversion data, af_status included, come
        // from AppsFlyer's servers.
        conversionData.put("af_status", attribution.isEmpty() ? "Organic" : "Non-organic");
        conversionData.put("install_time", format.format(new Date(installTime)));
        conversionData.put("is_first_launch", String.valueOf(firstLaunch));
        listener.onInstallConversionDataLoaded(conversionData);
    }

    /**
     * Reads the stored attribution; missing or unreadable data gives an empty map.
     */
    private static Map<String, String> loadAttribution(Context context) {
        Map<String, String> attribution = new HashMap<>();
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ATTRIBUTION, null);
        if (json == null) {
            return attribution;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                attribution.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Stored attribution unreadable", e);
        }
        return attribution;
    }

    /**
     * Passes every resumed activity to {@link #handleDeepLink}.
     */
    static final class DeepLinkWatcher implements Application.ActivityLifecycleCallbacks {

        private final AppsFlyerLib lib;

        DeepLinkWatcher(AppsFlyerLib lib) {
            this.lib = lib;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            lib.handleDeepLink(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    static final class DeepLinkAttributionCallback implements AttributionCallback {
        private AppsFlyerLib appsFlyerLib;
        private Map attributionData;
        private WeakReference contextRef;

        DeepLinkAttributionCallback(final AppsFlyerLib appsFlyerLib, final Map attributionData, final WeakReference contextRef) {
            this.appsFlyerLib = appsFlyerLib;
            this.attributionData = attributionData;
            this.contextRef = contextRef;
        }

        @Override
        public final void onAttributionReceived(final Map<String, String> attributionValues) {
            final Iterator<String> iterator = attributionValues.keySet().iterator();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                this.attributionData.put(key, attributionValues.get(key));
            }
            this.saveAttributionData(this.attributionData);
            AppsFlyerLib.deliverAppOpenAttribution(this.attributionData);
        }

        @Override
        public final void onAttributionFailure(final String errorMessage) {
            if (AppsFlyerLib.conversionListener != null) {
                this.saveAttributionData(this.attributionData);
                AppsFlyerLib.conversionListener.onAttributionFailure(errorMessage);
            }
        }

        private void saveAttributionData(final Map<String, String> map) {
            if (this.contextRef.get() == null) {
                return;
            }
            final String json = new JSONObject(map).toString();
            AppsFlyerLib.saveDataToSharedPreferences((Context)this.contextRef.get(), "deeplinkAttribution", json);
        }
    }
}
