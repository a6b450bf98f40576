/*
 * Builds a Volley RequestQueue, with extra TLS setup on API levels below 21. On those devices it
 * asks Google Play services to update the security provider asynchronously, and it shows a Play
 * services error notification if that fails. It then tries to build the queue on a HurlStack
 * backed by TLSSocketFactory. If that factory cannot be created, or on API 21 and above, a default
 * Volley queue is returned.
 */
package com.brisalin.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.jalvedex.util.TLSSocketFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

public class TlsUtil {

    public static RequestQueue getRequestQueue(final Context context){
        RequestQueue queue=null;
        if (Build.VERSION.SDK_INT < 21) {
            // The provider install runs asynchronously, so the queue below may be built before the
            // update finishes.
            try {
                // Updates the security provider on older devices
                ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                    }

                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                        Timber.e("Error code " + errorCode);
                        GoogleApiAvailability.getInstance().showErrorNotification(context, errorCode);
                    }
                });
            } catch (Exception en)	   {
                // A failure to start the install is only logged; queue creation still goes ahead.
                Timber.e(en.getMessage());
            }
            try {
                queue = Volley.newRequestQueue(context, new HurlStack(null, new TLSSocketFactory()));
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // Null here means either API 21 or above, or that the TLS factory threw.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        return  queue;
    }

}
