/*
 * Registers itself with the LocationManager for each enabled provider when built, takes any last
 * known fix as the starting location, and replaces it with each update the providers deliver. All
 * setup happens in the constructor, so canGetLocation and getLocation can be read right after
 * construction. stopUsingGPS ends the updates started there. showSettingsAlert offers the system
 * location settings.
 */
package com.jalvedex.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.brisalin.R;

/**
 * Listens to the GPS and network providers that are on; gives the last known location and hands
 * each new fix to its delegate.
 */
public class GPSTracker implements LocationListener {

    public interface LocationDelegate {
        void onLocationChanged(Location location);
    }

    /**
     * 60,000 ms, so at most one update a minute, and only after a move of at least 10 metres.
     */
    private static final long MIN_TIME_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_UPDATES = 10;

    private final Context context;
    private final LocationDelegate delegate;
    private final LocationManager locationManager;
    /**
     * True once any provider is enabled; set back to false if a permission error stops the setup.
     */
    private boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context, LocationDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        findLocation();
    }

    @SuppressLint("MissingPermission")
    private void findLocation() {
        try {
            // Network is handled before GPS, so when both have a last known fix the GPS one is
            // kept.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                canGetLocation = true;
                locationManager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
                Location last = locationManager.getLastKnownLocation(provider);
                // A provider with no cached fix leaves the earlier value, so location can stay
                // null until onLocationChanged runs.
                if (last != null) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the first update request throws, so no updates are
            // registered and location stays null.
            canGetLocation = false;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public Location getLocation() {
        return location;
    }

    public void stopUsingGPS() {
        // Removes this listener from every provider registered in findLocation; the delegate gets
        // no more fixes.
        locationManager.removeUpdates(this);
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.gps_settings_title)
                .setMessage(R.string.gps_settings_message)
                .setPositiveButton(R.string.gps_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Providers are checked only in the constructor, so enabling one in
                        // settings does not start updates for this tracker.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The field is set before the delegate runs, so getLocation inside the callback already
        // returns the new fix.
        this.location = location;
        if (delegate != null) {
            delegate.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Left empty, so a provider enabled after construction is never registered.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
