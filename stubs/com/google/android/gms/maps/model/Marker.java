/*
 * Stand-in for the Google Maps Android API, which is not served here: a marker placed on a map.
 */
package com.google.android.gms.maps.model;

/**
 * Holds the values it was added with; {@link #remove()} takes it off its map.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Runnable onRemove;

    /**
     * Made by the map that shows it; onRemove takes it off that map. Throws
     * IllegalArgumentException when the options have no position.
     */
    public Marker(MarkerOptions options, Runnable onRemove) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Marker position is not set");
        }
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        onRemove.run();
    }
}
