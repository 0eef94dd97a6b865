/*
 * Stand-in for Google Play services location (not served by any registry here): the fused
 * provider hands every request on to Android's LocationManager. Called members only.
 */
package com.google.android.gms.location;

public class LocationRequest {
    private long interval = 60 * 60 * 1000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
