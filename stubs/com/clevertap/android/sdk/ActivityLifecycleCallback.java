/*
 * Stand-in for the CleverTap SDK (3.x API), which is not served here: follows the app's
 * activities to log the launch event.
 */
package com.clevertap.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

/**
 * Registers activity lifecycle tracking once per process; the first resumed activity pushes an
 * "App Launched" event.
 */
public final class ActivityLifecycleCallback {

    private static boolean registered;
    private static boolean launchRecorded;

    private ActivityLifecycleCallback() {
    }

    public static synchronized void register(Application application) {
        if (registered || application == null) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                recordLaunch(activity);
            }

            // Pausing does nothing in this stub, whereas the CleverTap SDK's callback reports each
            // pause to CleverTapAPI to track the session.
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
        });
    }

    private static synchronized void recordLaunch(Activity activity) {
        if (launchRecorded) {
            return;
        }
        try {
            CleverTapAPI.getInstance(activity).event.push("App Launched");
            launchRecorded = true;
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
            Log.w("CleverTap", "Launch not recorded: " + e.getMessage());
        }
    }
}
