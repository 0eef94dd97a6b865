package com.elsarel.android.sanfran.model;

import java.math.BigDecimal;

/**
 * A bus stop or rail station as the screens pass it around. agencyId is 0 for Muni, 1 for rail
 * and 2 for AC Transit; stopNumber is the number the realtime feed knows the stop by, or null
 * where it is the id itself.
 */
public class Stop {

	private String id;
	private String name;
	private double latitude;
	private double longitude;
	private String type;
	private String routeList;
	private String stopNumber;
	private int agencyId;
	private BigDecimal distanceFromLocation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRouteList() {
		return routeList;
	}

	public void setRouteList(String routeList) {
		this.routeList = routeList;
	}

	public String getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(String stopNumber) {
		this.stopNumber = stopNumber;
	}

	public int getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(int agencyId) {
		this.agencyId = agencyId;
	}

	public BigDecimal getDistanceFromLocation() {
		return distanceFromLocation;
	}

	public void setDistanceFromLocation(BigDecimal distanceFromLocation) {
		this.distanceFromLocation = distanceFromLocation;
	}

	@Override
	public String toString() {
		return "Stop [id=" + id + ", name=" + name + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", agencyId=" + agencyId + "]";
	}
}
