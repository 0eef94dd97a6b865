/*
 * Stand-in for the Google Maps SDK (not served by any registry here; a map renderer is not
 * rebuilt): the map is a plain area that keeps its markers and listeners. Called members only.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
