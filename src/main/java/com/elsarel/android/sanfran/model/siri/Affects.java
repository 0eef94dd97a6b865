/*
 * Wraps the set of vehicle journeys a situation affects, storing and returning the given reference
 * with no copying or checks.
 */
package com.elsarel.android.sanfran.model.siri;

public class Affects
{
    private VehicleJourneys VehicleJourneys;

    public VehicleJourneys getVehicleJourneys ()
    {
        return VehicleJourneys;
    }

    public void setVehicleJourneys (VehicleJourneys VehicleJourneys)
    {
        this.VehicleJourneys = VehicleJourneys;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [VehicleJourneys = "+VehicleJourneys+"]";
    }
}
