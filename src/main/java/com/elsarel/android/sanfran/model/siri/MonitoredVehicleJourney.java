/*
 * Holds one vehicle's live journey as seen at a monitored stop: line, direction, origin and
 * destination, operator, vehicle and block ids, location, bearing, progress, its next call and any
 * linked situations. Every scalar is kept as a string, matching the quoted values in the sample
 * above, so flags, numbers and times all need parsing before use. Nested objects hold the call,
 * the location and the framed journey reference, while situation links come as an array. No
 * accessor validates or copies what it is given.
 */
package com.elsarel.android.sanfran.model.siri;

public class MonitoredVehicleJourney
{
    /*
    "MonitoredVehicleJourney":{
         "LineRef":"13",
         "DirectionRef":"O",
         "FramedVehicleJourneyRef":{
            "DataFrameRef":"2014-11-11",
            "DatedVehicleJourneyRef":"51662"
         },
         "JourneyPatternRef":"14:B:J",
         "PublishedLineName":"13",
         "OperatorRef":"SF-MUNI",
         "OriginRef":"14",
         "DestinationRef":"8",
         "Monitored":"true",
         "DestinationName":"Downtown",
         "OriginAimedDepartureTime":"2014-11-11T08:58:00.000-08:00",
         "VehicleLocation":{
            "Longitude":"-122.460154",
            "Latitude":"37.758957"
         },
         "Bearing":"0.0",
         "ProgressRate":"normalProgress",
         "BlockRef":"8309",
         "VehicleRef":"8117",
         "MonitoredCall":{
            "VisitNumber":"1",
            "StopPointName":"19TH AVE\/WINSTON DR",
            "StopPointRef":"15686",
            "AimedArrivalTime":"2014-11-11T11:11:02.000-08:00",
            "AimedDepartureTime":"2014-11-11T11:11:02.000-08:00"
         }
      }
     */

    private String OriginRef;

    /**
     * Origin and destination are ids, not names; in the sample they are short codes, while the
     * readable destination label sits in DestinationName.
     */
    private String DestinationRef;

    private String DirectionRef;

    private MonitoredCall MonitoredCall;

    private String OperatorRef;

    private String VehicleRef;

    private String ProgressRate;

    /**
     * The monitored flag is text, so it must be compared as the string "true" or parsed; a null
     * check alone does not tell its value.
     */
    private String Monitored;

    private String DestinationName;

    /**
     * Left null unless set, since no default is assigned; iterating without a check throws for
     * journeys that never received situation links.
     */
    private SituationRef[] SituationRef;

    /**
     * Scheduled departure from the origin, as offset-bearing text like the call times in
     * MonitoredCall.
     */
    private String OriginAimedDepartureTime;

    private String ProgressStatus;

    /**
     * The sample gives latitude and longitude as quoted strings, not numbers.
     */
    private VehicleLocation VehicleLocation;

    private String PublishedLineName;

    private String BlockRef;

    private String JourneyPatternRef;

    /**
     * Marked transient, so Java serialization and any serializer that skips transient fields leave
     * it out; a value set here is lost across such a round trip and comes back null.
     */
    private transient String OnwardCalls;

    private FramedVehicleJourneyRef FramedVehicleJourneyRef;

    private String LineRef;

    /**
     * Bearing is text such as "0.0" in the sample; parse it before any angle math.
     */
    private String Bearing;

    public String getOriginRef() {
        return OriginRef;
    }

    /**
     * These setters assign capitalised fields from lowercase parameters, so no this is needed;
     * setBearing below instead takes a same-named parameter and must keep this.
     */
    public void setOriginRef(String originRef) {
        OriginRef = originRef;
    }

    public String getDestinationRef() {
        return DestinationRef;
    }

    public void setDestinationRef(String destinationRef) {
        DestinationRef = destinationRef;
    }

    public String getDirectionRef() {
        return DirectionRef;
    }

    public void setDirectionRef(String directionRef) {
        DirectionRef = directionRef;
    }

    public MonitoredCall getMonitoredCall() {
        return MonitoredCall;
    }

    public void setMonitoredCall(MonitoredCall monitoredCall) {
        MonitoredCall = monitoredCall;
    }

    public String getOperatorRef() {
        return OperatorRef;
    }

    public void setOperatorRef(String operatorRef) {
        OperatorRef = operatorRef;
    }

    public String getVehicleRef() {
        return VehicleRef;
    }

    public void setVehicleRef(String vehicleRef) {
        VehicleRef = vehicleRef;
    }

    public String getProgressRate() {
        return ProgressRate;
    }

    public void setProgressRate(String progressRate) {
        ProgressRate = progressRate;
    }

    public String getMonitored() {
        return Monitored;
    }

    public void setMonitored(String monitored) {
        Monitored = monitored;
    }

    public String getDestinationName() {
        return DestinationName;
    }

    public void setDestinationName(String destinationName) {
        DestinationName = destinationName;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this journey.
     */
    public SituationRef[] getSituationRef() {
        return SituationRef;
    }

    public void setSituationRef(SituationRef[] situationRef) {
        SituationRef = situationRef;
    }

    public String getOriginAimedDepartureTime() {
        return OriginAimedDepartureTime;
    }

    public void setOriginAimedDepartureTime(String originAimedDepartureTime) {
        OriginAimedDepartureTime = originAimedDepartureTime;
    }

    public String getProgressStatus() {
        return ProgressStatus;
    }

    public void setProgressStatus(String progressStatus) {
        ProgressStatus = progressStatus;
    }

    public VehicleLocation getVehicleLocation() {
        return VehicleLocation;
    }

    public void setVehicleLocation(VehicleLocation vehicleLocation) {
        VehicleLocation = vehicleLocation;
    }

    public String getPublishedLineName() {
        return PublishedLineName;
    }

    public void setPublishedLineName(String publishedLineName) {
        PublishedLineName = publishedLineName;
    }

    public String getBlockRef() {
        return BlockRef;
    }

    public void setBlockRef(String blockRef) {
        BlockRef = blockRef;
    }

    public String getJourneyPatternRef() {
        return JourneyPatternRef;
    }

    public void setJourneyPatternRef(String journeyPatternRef) {
        JourneyPatternRef = journeyPatternRef;
    }

    /**
     * Within one live object this still returns what was set; only serialization drops the value.
     */
    public String getOnwardCalls() {
        return OnwardCalls;
    }

    public void setOnwardCalls(String onwardCalls) {
        OnwardCalls = onwardCalls;
    }

    public FramedVehicleJourneyRef getFramedVehicleJourneyRef() {
        return FramedVehicleJourneyRef;
    }

    public void setFramedVehicleJourneyRef(FramedVehicleJourneyRef framedVehicleJourneyRef) {
        FramedVehicleJourneyRef = framedVehicleJourneyRef;
    }

    public String getLineRef() {
        return LineRef;
    }

    public void setLineRef(String lineRef) {
        LineRef = lineRef;
    }

    public String getBearing() {
        return Bearing;
    }

    public void setBearing(String Bearing) {
        this.Bearing = Bearing;
    }

    @Override
    public String toString()
    {
        // Nested objects print through their own toString, and OnwardCalls is included even though
        // it is transient.
        return "ClassPojo [OriginRef = "+OriginRef+", DestinationRef = "+DestinationRef+", DirectionRef = "+DirectionRef+", MonitoredCall = "+MonitoredCall
                +", OperatorRef = "+OperatorRef+", VehicleRef = "+VehicleRef+", ProgressRate = "+ProgressRate+", Monitored = "+Monitored+", DestinationName = "+DestinationName
                +", SituationRef = "+SituationRef+", OriginAimedDepartureTime = "+OriginAimedDepartureTime+", ProgressStatus = "+ProgressStatus+", VehicleLocation = "+VehicleLocation
                +", PublishedLineName = "+PublishedLineName+", BlockRef = "+BlockRef+", JourneyPatternRef = "+JourneyPatternRef+", OnwardCalls = "+OnwardCalls
                +", FramedVehicleJourneyRef = "+FramedVehicleJourneyRef+", LineRef = "+LineRef+", Bearing = "+Bearing+"]";
    }
}
