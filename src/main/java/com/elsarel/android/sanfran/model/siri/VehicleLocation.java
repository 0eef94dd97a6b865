/*
 * Holds a vehicle position as longitude and latitude text with plain getters and setters; nothing
 * here parses or checks the coordinate strings.
 */
package com.elsarel.android.sanfran.model.siri;

public class VehicleLocation
{
    /**
     * Both are text as the feed sends them, e.g. "-122.460154" and "37.758957".
     */
    private String Longitude;

    private String Latitude;

    public String getLongitude ()
    {
        return Longitude;
    }

    public void setLongitude (String Longitude)
    {
        this.Longitude = Longitude;
    }

    public String getLatitude ()
    {
        return Latitude;
    }

    public void setLatitude (String Latitude)
    {
        this.Latitude = Latitude;
    }

    @Override
    public String toString()
    {
        // Both fields print as stored, so an unset one shows as "null".
        return "ClassPojo [Longitude = "+Longitude+", Latitude = "+Latitude+"]";
    }
}
