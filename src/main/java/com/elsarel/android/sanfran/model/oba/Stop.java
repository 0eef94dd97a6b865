/*
 * Holds one OBA stop exactly as parsed from the JSON; nothing here sets its fields. The fixed
 * serialVersionUID keeps a serialized copy readable while the fields stay the same.
 */
package com.elsarel.android.sanfran.model.oba;

import java.io.Serializable;
import java.util.List;

/**
 * In OBA semantic: a stop. routeIds start with the OBA agency id ("1_" Muni, "3_" AC Transit).
 */

public class Stop implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * MainActivity copies code into the app Stop's stopNumber and id into its id when it builds a
     * route's stop list.
     */
    private String code;
    private String name;
    private double lat;
    private double lon;
    private List<String> routeIds;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public List<String> getRouteIds() {
        return routeIds;
    }

    @Override
    public String toString() {
        // Coordinates and routeIds are left out of this text.
        return "Stop{" +
                "id='" + id + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
