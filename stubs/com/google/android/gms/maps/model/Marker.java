/*
 * Stand-in for the Google Maps SDK (not served by any registry here; a map renderer is not
 * rebuilt): the map is a plain area that keeps its markers and listeners. Called members only.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
    }
}
