package com.elsarel.android.sanfran.util;

import android.location.Location;

/**
 * Distances between locations.
 */
public class GeoUtil {

    private static final double METERS_PER_MILE = 1609.344;

    /**
     * Distance between the two locations in miles.
     */
    public static double calcDistance(Location from, Location to) {
        return from.distanceTo(to) / METERS_PER_MILE;
    }
}
