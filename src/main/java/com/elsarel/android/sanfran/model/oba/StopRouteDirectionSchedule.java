package com.elsarel.android.sanfran.model.oba;

import java.util.List;

/**
 * One direction of a route at a stop: its headsign and the day's stop times.
 */

public class StopRouteDirectionSchedule {

    private String tripHeadsign;
    private List<ScheduleStopTime> scheduleStopTimes;

    public String getTripHeadsign() {
        return tripHeadsign;
    }

    public List<ScheduleStopTime> getScheduleStopTimes() {
        return scheduleStopTimes;
    }
}
