/*
 * Stand-in for the Google Maps SDK (not served by any registry here; a map renderer is not
 * rebuilt): the map is a plain area that keeps its markers and listeners. Called members only.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
