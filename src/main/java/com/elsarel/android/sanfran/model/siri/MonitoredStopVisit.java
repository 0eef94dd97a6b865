/*
 * Pairs the time a record was taken with the vehicle journey observed at a stop; both are stored
 * as given, the time as unparsed text.
 */
package com.elsarel.android.sanfran.model.siri;

public class MonitoredStopVisit {
    private String RecordedAtTime;

    private MonitoredVehicleJourney MonitoredVehicleJourney;

    public String getRecordedAtTime() {
        return RecordedAtTime;
    }

    public void setRecordedAtTime(String RecordedAtTime) {
        this.RecordedAtTime = RecordedAtTime;
    }

    public MonitoredVehicleJourney getMonitoredVehicleJourney() {
        return MonitoredVehicleJourney;
    }

    public void setMonitoredVehicleJourney(MonitoredVehicleJourney MonitoredVehicleJourney) {
        this.MonitoredVehicleJourney = MonitoredVehicleJourney;
    }

    @Override
    public String toString() {
        // The nested journey prints through its own toString, so one call expands the whole visit.
        return "ClassPojo [RecordedAtTime = " + RecordedAtTime + ", MonitoredVehicleJourney = " + MonitoredVehicleJourney + "]";
    }
}
