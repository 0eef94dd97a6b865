/*
 * Top of a response body: the stop-monitoring delivery plus the time the response was produced,
 * both stored as given.
 */
package com.elsarel.android.sanfran.model.siri;

public class ServiceDelivery
{
    private StopMonitoringDelivery StopMonitoringDelivery;

    /**
     * Separate from the timestamp inside StopMonitoringDelivery; each is set and read on its own
     * and nothing keeps the two equal.
     */
    private String ResponseTimestamp;

    public StopMonitoringDelivery getStopMonitoringDelivery ()
    {
        return StopMonitoringDelivery;
    }

    public void setStopMonitoringDelivery (StopMonitoringDelivery StopMonitoringDelivery)
    {
        this.StopMonitoringDelivery = StopMonitoringDelivery;
    }

    public String getResponseTimestamp() {
        return ResponseTimestamp;
    }

    public void setResponseTimestamp(String responseTimestamp) {
        ResponseTimestamp = responseTimestamp;
    }

    @Override
    public String toString() {
        return "ServiceDelivery{" +
                "StopMonitoringDelivery=" + StopMonitoringDelivery +
                ", ResponseTimestamp='" + ResponseTimestamp + '\'' +
                '}';
    }
}
