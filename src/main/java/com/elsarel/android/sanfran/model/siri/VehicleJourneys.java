/*
 * Holds the array of affected vehicle journeys for a situation, each a line and direction pair;
 * the array is stored and returned without copying.
 */
package com.elsarel.android.sanfran.model.siri;

public class VehicleJourneys
{
    private AffectedVehicleJourney[] AffectedVehicleJourney;

    public AffectedVehicleJourney[] getAffectedVehicleJourney ()
    {
        return AffectedVehicleJourney;
    }

    public void setAffectedVehicleJourney (AffectedVehicleJourney[] AffectedVehicleJourney)
    {
        this.AffectedVehicleJourney = AffectedVehicleJourney;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [AffectedVehicleJourney = "+AffectedVehicleJourney+"]";
    }
}
