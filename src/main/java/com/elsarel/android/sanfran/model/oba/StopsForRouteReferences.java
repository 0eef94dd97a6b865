package com.elsarel.android.sanfran.model.oba;

import java.io.Serializable;
import java.util.List;

/**
 * In OBA semantic: the references of a response, the stops its entry names.
 */

public class StopsForRouteReferences implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Stop> stops;

    public List<Stop> getStops() {
        return stops;
    }
}
