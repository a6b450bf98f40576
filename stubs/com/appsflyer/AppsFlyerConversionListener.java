/*
 * Stand-in for the AppsFlyer SDK, which is not served here: the listener the app registers for
 * install conversion data and deep-link attribution.
 */
package com.appsflyer;

import java.util.Map;

/**
 * Callbacks from {@link AppsFlyerLib}, all on the main thread.
 */
public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
