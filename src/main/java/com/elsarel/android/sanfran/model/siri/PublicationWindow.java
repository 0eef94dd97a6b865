/*
 * Holds only the start time of a situation's publication window, as unparsed text; no end time is
 * stored.
 */
package com.elsarel.android.sanfran.model.siri;

public class PublicationWindow
{
    private String StartTime;

    public String getStartTime ()
    {
        return StartTime;
    }

    public void setStartTime (String StartTime)
    {
        this.StartTime = StartTime;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [StartTime = "+StartTime+"]";
    }
}
