package com.elsarel.android.sanfran.model.oba;

/**
 * One scheduled visit: arrivalTime is epoch milliseconds.
 */

public class ScheduleStopTime {

    private long arrivalTime;
    private String tripId;

    public long getArrivalTime() {
        return arrivalTime;
    }

    public String getTripId() {
        return tripId;
    }
}
