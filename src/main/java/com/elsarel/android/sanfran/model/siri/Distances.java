/*
 * Groups four distance values for a vehicle's call, all kept as strings, so any numeric use needs
 * parsing by the caller.
 */
package com.elsarel.android.sanfran.model.siri;

public class Distances
{
    private String CallDistanceAlongRoute;

    private String StopsFromCall;

    private String PresentableDistance;

    private String DistanceFromCall;

    /**
     * Each getter returns exactly what was set, or null when nothing was, since no field has a
     * default.
     */
    public String getCallDistanceAlongRoute ()
    {
        return CallDistanceAlongRoute;
    }

    public void setCallDistanceAlongRoute (String CallDistanceAlongRoute)
    {
        this.CallDistanceAlongRoute = CallDistanceAlongRoute;
    }

    public String getStopsFromCall ()
    {
        return StopsFromCall;
    }

    public void setStopsFromCall (String StopsFromCall)
    {
        this.StopsFromCall = StopsFromCall;
    }

    public String getPresentableDistance ()
    {
        return PresentableDistance;
    }

    public void setPresentableDistance (String PresentableDistance)
    {
        this.PresentableDistance = PresentableDistance;
    }

    public String getDistanceFromCall ()
    {
        return DistanceFromCall;
    }

    public void setDistanceFromCall (String DistanceFromCall)
    {
        this.DistanceFromCall = DistanceFromCall;
    }

    @Override
    public String toString()
    {
        // All four values appear in declaration order and unquoted, so an empty string prints as a
        // blank and an unset value as null.
        return "ClassPojo [CallDistanceAlongRoute = "+CallDistanceAlongRoute+", StopsFromCall = "+StopsFromCall+", PresentableDistance = "+PresentableDistance+", DistanceFromCall = "+DistanceFromCall+"]";
    }
}
