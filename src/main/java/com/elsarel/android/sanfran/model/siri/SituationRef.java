/*
 * Holds one situation reference string for a vehicle journey, kept as given; nothing here resolves
 * it to a PtSituationElement.
 */
package com.elsarel.android.sanfran.model.siri;

public class SituationRef
{
    private String SituationSimpleRef;

    public String getSituationSimpleRef ()
    {
        return SituationSimpleRef;
    }

    public void setSituationSimpleRef (String SituationSimpleRef)
    {
        this.SituationSimpleRef = SituationSimpleRef;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [SituationSimpleRef = "+SituationSimpleRef+"]";
    }
}
