/*
 * Stand-in for part of the AppsFlyer SDK, which is not served here: the callback interface that
 * AppsFlyerLib.DeepLinkAttributionCallback implements.
 */
package com.appsflyer;

import java.util.Map;

/**
 * Receives either attribution values to merge or a failure message.
 */
interface AttributionCallback {

    void onAttributionReceived(Map<String, String> attributionValues);

    void onAttributionFailure(String errorMessage);
}
