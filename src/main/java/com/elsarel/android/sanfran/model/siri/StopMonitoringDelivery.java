/*
 * Carries stop-monitoring results: a validity limit, a response time and the visits observed, with
 * the times as raw strings.
 */
package com.elsarel.android.sanfran.model.siri;

public class StopMonitoringDelivery
{
    private String ValidUntil;

    private String ResponseTimestamp;

    /**
     * Left null until set, so check for null before looping; the getter returns this array itself,
     * and an empty array means no visits.
     */
    private MonitoredStopVisit[] MonitoredStopVisit;

    public String getValidUntil ()
    {
        return ValidUntil;
    }

    public void setValidUntil (String ValidUntil) {
        this.ValidUntil = ValidUntil;
    }

    public String getResponseTimestamp ()
    {
        return ResponseTimestamp;
    }

    public void setResponseTimestamp (String ResponseTimestamp)
    {
        this.ResponseTimestamp = ResponseTimestamp;
    }

    public MonitoredStopVisit[] getMonitoredStopVisit ()
    {
        return MonitoredStopVisit;
    }

    public void setMonitoredStopVisit (MonitoredStopVisit[] MonitoredStopVisit) {
        this.MonitoredStopVisit = MonitoredStopVisit;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [ValidUntil = "+ValidUntil+", ResponseTimestamp = "+ResponseTimestamp+", MonitoredStopVisit = "+MonitoredStopVisit+"]";
    }
}
