/*
 * Describes one service situation: its number, creation time, severity, summary and description
 * text, when it is published, what it leads to and which vehicle journeys it affects. Scalars are
 * raw strings, and the nested holders Consequences, PublicationWindow and Affects reach down to
 * condition strings, a start time and line and direction pairs.
 */
package com.elsarel.android.sanfran.model.siri;

public class PtSituationElement
{
    private String CreationTime;

    /**
     * Nothing in these classes links this number to the SituationRef entries on a journey; any
     * matching is left to callers.
     */
    private String SituationNumber;

    private Consequences Consequences;

    private String Description;

    /**
     * Severity is free text, not an enum, so any value passes through unchanged.
     */
    private String Severity;

    private PublicationWindow PublicationWindow;

    private Affects Affects;

    private String Summary;

    public String getCreationTime ()
    {
        return CreationTime;
    }

    public void setCreationTime (String CreationTime)
    {
        this.CreationTime = CreationTime;
    }

    public String getSituationNumber ()
    {
        return SituationNumber;
    }

    public void setSituationNumber (String SituationNumber)
    {
        this.SituationNumber = SituationNumber;
    }

    public Consequences getConsequences ()
    {
        return Consequences;
    }

    public void setConsequences (Consequences Consequences)
    {
        this.Consequences = Consequences;
    }

    public String getDescription ()
    {
        return Description;
    }

    public void setDescription (String Description)
    {
        this.Description = Description;
    }

    public String getSeverity ()
    {
        return Severity;
    }

    public void setSeverity (String Severity)
    {
        this.Severity = Severity;
    }

    public PublicationWindow getPublicationWindow ()
    {
        return PublicationWindow;
    }

    public void setPublicationWindow (PublicationWindow PublicationWindow)
    {
        this.PublicationWindow = PublicationWindow;
    }

    public Affects getAffects ()
    {
        return Affects;
    }

    public void setAffects (Affects Affects)
    {
        this.Affects = Affects;
    }

    public String getSummary ()
    {
        return Summary;
    }

    public void setSummary (String Summary)
    {
        this.Summary = Summary;
    }

    @Override
    public String toString()
    {
        // Nested holders print by their own toString, so the whole situation appears in one line.
        return "ClassPojo [CreationTime = "+CreationTime+", SituationNumber = "+SituationNumber+", Consequences = "+Consequences+", Description = "+Description+", Severity = "+Severity+", PublicationWindow = "+PublicationWindow+", Affects = "+Affects+", Summary = "+Summary+"]";
    }
}
