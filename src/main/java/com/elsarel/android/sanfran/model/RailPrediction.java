/*
 * Holds one rail arrival prediction with the same shape as the bus prediction, minus the block id,
 * arrival time and UI flags. It carries run, route, head sign, a departing flag, and the time left
 * in seconds and in minutes. All values are boxed or references, so any field never set reads as
 * null.
 */
package com.elsarel.android.sanfran.model;

public class RailPrediction {
	
	private String runId;
	private Double seconds;
	private Boolean isDeparting;
	private String routeId;
	private Double predictionMins;
	private String headSign;
	
	
	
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

	public void setIsDeparting(Boolean departing) {
		this.isDeparting = departing;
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

	public String getHeadSign() {
		return headSign;
	}

	public void setHeadSign(String headSign) {
		this.headSign = headSign;
	}

	@Override
	public String toString() {
		// Leaves out headSign.
		return "RailPrediction [runId=" + runId
				+ ", seconds=" + seconds + ", isDeparting=" + isDeparting
				+ ", routeId=" + routeId + ", predictionMins=" + predictionMins
				+ "]";
	}
	
}
