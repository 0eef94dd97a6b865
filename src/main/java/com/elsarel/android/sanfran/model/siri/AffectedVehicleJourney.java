/*
 * Pairs a line reference with a direction reference for one affected vehicle journey, both kept as
 * raw strings with no checks.
 */
package com.elsarel.android.sanfran.model.siri;

public class AffectedVehicleJourney
{
    private String DirectionRef;

    private String LineRef;

    public String getDirectionRef ()
    {
        return DirectionRef;
    }

    public void setDirectionRef (String DirectionRef)
    {
        this.DirectionRef = DirectionRef;
    }

    public String getLineRef ()
    {
        return LineRef;
    }

    public void setLineRef (String LineRef)
    {
        this.LineRef = LineRef;
    }

    @Override
    public String toString()
    {
        // Both fields print unquoted, so an unset value prints as null.
        return "ClassPojo [DirectionRef = "+DirectionRef+", LineRef = "+LineRef+"]";
    }
}
