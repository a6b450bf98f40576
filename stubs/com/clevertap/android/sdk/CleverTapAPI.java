/*
 * Stand-in for the CleverTap SDK (3.x API), which is not served here: events and profile values
 * are logged and nothing is uploaded.
 */
package com.clevertap.android.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

/**
 * One shared instance per process, reached through {@link #getInstance(Context)}; events go
 * through {@link #event} and user properties through {@link #profile}.
 */
public class CleverTapAPI {

    private static CleverTapAPI instance;

    public final EventHandler event;
    public final ProfileHandler profile;

    private final Context context;
    private Location location;
    private boolean optOut;

    private CleverTapAPI(Context context) {
        this.context = context;
        this.event = new EventHandler(this);
        this.profile = new ProfileHandler(this);
    }

    /**
     * Nothing is uploaded, so the account is not kept.
     */
    public static void changeCredentials(String accountId, String token) {
    }

    /**
     * Returns the shared instance, creating it on the first call. The exceptions are declared
     * because the SDK's callers catch them; nothing is checked here, so none is thrown.
     */
    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) {
            instance = new CleverTapAPI(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The location set last, or else the newest last-known fix from the enabled providers; null
     * when there is none or location access is not granted.
     */
    public Location getLocation() {
        if (location != null) {
            return location;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * While opted out, events and profile changes are not logged.
     */
    public void setOptOut(boolean optOut) {
        this.optOut = optOut;
    }

    /**
     * The flag is ignored in this stub, unlike CleverTap, which then reports the device's network
     * information.
     */
    public void enableDeviceNetworkInfoReporting(boolean enabled) {
    }

    boolean isOptedOut() {
        return optOut;
    }
}
