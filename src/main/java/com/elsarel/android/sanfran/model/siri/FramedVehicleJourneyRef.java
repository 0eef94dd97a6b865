/*
 * Identifies one vehicle journey by two strings: a data frame reference, which the sample in
 * MonitoredVehicleJourney shows as a calendar date, and a dated journey reference.
 */
package com.elsarel.android.sanfran.model.siri;

public class FramedVehicleJourneyRef {

    private String DataFrameRef;

    private String DatedVehicleJourneyRef;

    public String getDataFrameRef() {
        return DataFrameRef;
    }

    public void setDataFrameRef(String DataFrameRef) {
        this.DataFrameRef = DataFrameRef;
    }

    public String getDatedVehicleJourneyRef() {
        return DatedVehicleJourneyRef;
    }

    public void setDatedVehicleJourneyRef(String DatedVehicleJourneyRef) {
        this.DatedVehicleJourneyRef = DatedVehicleJourneyRef;
    }

    @Override
    public String toString() {
        // Both parts print together, unquoted.
        return "ClassPojo [DataFrameRef = " + DataFrameRef + ", DatedVehicleJourneyRef = " + DatedVehicleJourneyRef + "]";
    }
}
