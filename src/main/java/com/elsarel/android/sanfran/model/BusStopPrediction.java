/*
 * Holds one arrival prediction for a stop. Gson fills it from JSON, reading the snake_case keys
 * named on the annotated fields. The fields with no annotation are arrival time, head sign and the
 * highlight and realtime flags; Gson would map these by their own field names. The JSON-backed
 * fields use wrapper types, so a missing key leaves null rather than zero or false.
 */
package com.elsarel.android.sanfran.model;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class BusStopPrediction {
	
	/**
	 * Kept apart from the JSON prediction values, and toString leaves it out.
	 */
	private DateTime arrivalTime;
	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public String getRunId() {
		return runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public Double getSeconds() {
		return seconds;
	}

	public void setSeconds(Double seconds) {
		this.seconds = seconds;
	}

	public Boolean getIsDeparting() {
		return isDeparting;
	}

	public void setIsDeparting(Boolean isDeparting) {
		this.isDeparting = isDeparting;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public Double getPredictionMins() {
		return predictionMins;
	}

	public void setPredictionMins(Double predictionMins) {
		this.predictionMins = predictionMins;
	}

	@SerializedName("block_id")
	private String blockId;
	@SerializedName("run_id")
	private String runId;
	@SerializedName("seconds")
	private Double seconds;
	@SerializedName("is_departing")
	private Boolean isDeparting;
	@SerializedName("route_id")
	private String routeId;
	/**
	 * The JSON key is minutes, but the value is stored under predictionMins.
	 */
	@SerializedName("minutes")
	private Double predictionMins;
	private String headSign;
	/**
	 * Starts false, and only setUIHighlighted changes it.
	 */
	private boolean isUIHighlighted = false;
	
	/**
	 * Starts true, so a prediction counts as realtime unless setRealtime(false) is called.
	 */
	private boolean isRealtime = true;
	
	/**
	 * A second accessor pair for the same isDeparting field as getIsDeparting and setIsDeparting.
	 * A write through either pair is seen by both.
	 */
	public Boolean getDeparting() {
		return isDeparting;
	}

	public void setDeparting(Boolean departing) {
		this.isDeparting = departing;
	}

	public boolean isRealtime() {
		return isRealtime;
	}

	public void setRealtime(boolean isRealtime) {
		this.isRealtime = isRealtime;
	}

	public DateTime getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(DateTime arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	@Override
	public String toString() {
		// Prints only the JSON-backed fields, leaving out head sign, arrival time and both flags.
		return "BusStopPrediction [blockId=" + blockId + ", runId=" + runId
				+ ", seconds=" + seconds + ", isDeparting=" + isDeparting
				+ ", routeId=" + routeId + ", predictionMins=" + predictionMins
				+ "]";
	}

	public boolean isUIHighlighted() {
		return isUIHighlighted;
	}

	public void setUIHighlighted(boolean isUIHighlighted) {
		this.isUIHighlighted = isUIHighlighted;
	}

	public String getHeadSign() {
		return headSign;
	}

	public void setHeadSign(String headSign) {
		this.headSign = headSign;
	}
	
}
