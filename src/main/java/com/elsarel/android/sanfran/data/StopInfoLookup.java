package com.elsarel.android.sanfran.data;

import android.content.Context;

import com.elsarel.android.sanfran.model.Favorite;

/**
 * Looks up what the app keeps about a stop.
 */
public class StopInfoLookup {

    /**
     * The saved favorite for stopId, or null when the stop is not saved.
     */
    public static Favorite getArtStopInfo(Context context, String stopId) {
        return new DatabaseHelper(context).getFavoriteByStopId(stopId);
    }
}
