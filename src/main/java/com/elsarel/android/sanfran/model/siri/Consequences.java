/*
 * Holds the array of consequence entries for a situation; the getter returns the stored array
 * itself, so caller edits show up here.
 */
package com.elsarel.android.sanfran.model.siri;

public class Consequences
{
    private Consequence[] Consequence;

    public Consequence[] getConsequence ()
    {
        return Consequence;
    }

    public void setConsequence (Consequence[] Consequence)
    {
        this.Consequence = Consequence;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Consequence = "+Consequence+"]";
    }
}
