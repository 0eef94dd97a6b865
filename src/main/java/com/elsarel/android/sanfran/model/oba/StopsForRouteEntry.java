package com.elsarel.android.sanfran.model.oba;

import java.io.Serializable;
import java.util.List;

/**
 * In OBA semantic: the entry of stops-for-route, the route's stop ids in the route's order.
 */

public class StopsForRouteEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> stopIds;

    public List<String> getStopIds() {
        return stopIds;
    }
}
