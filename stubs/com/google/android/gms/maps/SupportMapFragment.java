/*
 * Stand-in for the Google Maps Android API, which is not served here: a support-library fragment
 * whose view is a plain empty View and whose map is a GoogleMap model (nothing is drawn).
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The map exists while the fragment has a view. Callbacks asked for before that wait for it;
 * all are called later on the main thread, never from within getMapAsync.
 */
public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return new View(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : ready) {
            deliver(callback);
        }
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    /**
     * Calls back with the map once it exists; must be called on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    /**
     * Posts the callback; if the view was destroyed meanwhile it waits for the next map.
     */
    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (map == null) {
                waiting.add(callback);
            } else {
                callback.onMapReady(map);
            }
        });
    }
}
