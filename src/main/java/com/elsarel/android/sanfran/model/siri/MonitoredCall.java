/*
 * Holds one scheduled call of a vehicle at a stop: visit number, stop name and id, and aimed
 * arrival and departure times, all as strings shaped like the sample JSON above.
 */
package com.elsarel.android.sanfran.model.siri;

public class MonitoredCall
{
    /*  "MonitoredCall":{
       "VisitNumber":"1",
       "StopPointName":"19TH AVE\/WINSTON DR",
       "StopPointRef":"15686",
       "AimedArrivalTime":"2014-11-11T11:11:02.000-08:00",
       "AimedDepartureTime":"2014-11-11T11:11:02.000-08:00"
      },
    */

    private String VisitNumber;

    /**
     * Fields keep the capitalised spelling of the sample's keys; the setters assign to them
     * without this because their lowercase parameters do not shadow the fields.
     */
    private String StopPointName;

    private String StopPointRef;

    /**
     * Times stay as text carrying a UTC offset, as in the sample; ordering two of them as strings
     * only works when their offsets match.
     */
    private String AimedArrivalTime;

    private String AimedDepartureTime;

    public String getVisitNumber() {
        return VisitNumber;
    }

    public void setVisitNumber(String visitNumber) {
        VisitNumber = visitNumber;
    }

    public String getStopPointName() {
        return StopPointName;
    }

    public void setStopPointName(String stopPointName) {
        StopPointName = stopPointName;
    }

    public String getStopPointRef() {
        return StopPointRef;
    }

    public void setStopPointRef(String stopPointRef) {
        StopPointRef = stopPointRef;
    }

    public String getAimedDepartureTime() {
        return AimedDepartureTime;
    }

    public void setAimedDepartureTime(String aimedDepartureTime) {
        AimedDepartureTime = aimedDepartureTime;
    }

    public String getAimedArrivalTime() {
        return AimedArrivalTime;
    }

    public void setAimedArrivalTime(String aimedArrivalTime) {
        AimedArrivalTime = aimedArrivalTime;
    }

    @Override
    public String toString() {
        // Unlike most classes here, values print in single quotes, so an unset value shows as
        // 'null' and an empty one as ''.
        return "MonitoredCall{" +
                "VisitNumber='" + VisitNumber + '\'' +
                ", StopPointName='" + StopPointName + '\'' +
                ", StopPointRef='" + StopPointRef + '\'' +
                ", AimedArrivalTime='" + AimedArrivalTime + '\'' +
                ", AimedDepartureTime='" + AimedDepartureTime + '\'' +
                '}';
    }
}
