/*
 * Stand-in for the Google Maps Android API, which is not served here: a map model with no tiles
 * and no drawing. It keeps the markers added, the camera target and the marker click listener;
 * a marker click can be fired with clickMarker.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Made by {@link SupportMapFragment}; use on the main thread.
 */
public final class GoogleMap {

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    /**
     * Adds a marker; throws IllegalArgumentException when the options have no position.
     */
    public Marker addMarker(MarkerOptions options) {
        // The marker's remove action needs the marker itself, which exists only after the call.
        final Marker[] added = new Marker[1];
        added[0] = new Marker(options, () -> markers.remove(added[0]));
        markers.add(added[0]);
        return added[0];
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.getTarget() != null) {
            cameraTarget = update.getTarget();
        }
    }

    /**
     * Applies the move at once (nothing is drawn to animate); the app passes no callback.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Does nothing here, unlike Maps, which shows or hides the traffic layer.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    /**
     * Throws SecurityException when neither fine nor coarse location is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my-location layer requires a location permission");
        }
    }

    /**
     * The markers on the map, oldest first.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(cameraTarget);
    }

    /**
     * Fires a click on a marker of this map, as a tap would. When no listener consumes it, the
     * camera centres on the marker. Returns whether the listener consumed it; a marker not on
     * this map is ignored.
     */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            return false;
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        cameraTarget = marker.getPosition();
        return false;
    }

    private boolean hasPermission(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public interface OnMarkerClickListener {

        /**
         * Returns true to consume the click.
         */
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Names animateCamera's callback; the app passes none, so nothing calls it.
     */
    public interface CancelableCallback {
    }
}
