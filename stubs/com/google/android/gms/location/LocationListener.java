/*
 * Stand-in for Google Play services location (not served by any registry here): the fused
 * provider hands every request on to Android's LocationManager. Called members only.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
