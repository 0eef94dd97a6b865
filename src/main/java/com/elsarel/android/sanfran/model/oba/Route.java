package com.elsarel.android.sanfran.model.oba;

import java.io.Serializable;

/**
 * In OBA semantic: a route. shortName is what its badge shows, e.g. "51A".
 */

public class Route implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String shortName;
    private String longName;

    public String getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }
}
