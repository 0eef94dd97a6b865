/*
 * Holds the array of situation elements; the getter hands back the stored array itself, so edits
 * by callers change this object.
 */
package com.elsarel.android.sanfran.model.siri;

public class Situations
{
    private PtSituationElement[] PtSituationElement;

    public PtSituationElement[] getPtSituationElement ()
    {
        return PtSituationElement;
    }

    public void setPtSituationElement (PtSituationElement[] PtSituationElement)
    {
        this.PtSituationElement = PtSituationElement;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [PtSituationElement = "+PtSituationElement+"]";
    }
}
