package com.elsarel.android.sanfran.model.oba;

import java.util.List;

/**
 * One route's schedule at a stop, one entry per direction.
 */

public class StopRouteSchedule {

    private String routeId;
    private List<StopRouteDirectionSchedule> stopRouteDirectionSchedules;

    public String getRouteId() {
        return routeId;
    }

    public List<StopRouteDirectionSchedule> getStopRouteDirectionSchedules() {
        return stopRouteDirectionSchedules;
    }
}
