/*
 * Wraps a single distances group, storing and returning the given reference without copying.
 */
package com.elsarel.android.sanfran.model.siri;

public class Extensions
{
    private Distances Distances;

    public Distances getDistances ()
    {
        return Distances;
    }

    public void setDistances (Distances Distances)
    {
        this.Distances = Distances;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Distances = "+Distances+"]";
    }
}
