/*
 * Describes a saved stop: its position, the provider's id and name, a user-chosen name, and
 * bookkeeping such as tap count, creation time, sort position, type, route list, agency and
 * display number. It is plain fields with accessors. createFavoriteFromBusStop seeds one from a
 * Stop but copies only position, id and name. Everything else stays at its default, zero or null,
 * until set.
 */
package com.elsarel.android.sanfran.model;

import org.joda.time.DateTime;

public class Favorite {
	
	private String providerName;
	private String customName;
	/**
	 * A local identifier, separate from providerId, and zero until set.
	 */
	private long id;
	private String providerId;
	private double latitude;
	private double longitude;
	/**
	 * Starts at zero, and setTaps replaces the count rather than adding to it.
	 */
	private int taps;
	private DateTime createdOn;
	private String type;
	private int sortOrder;
	/**
	 * Held as a single string, not a collection. The shown code gives no format.
	 */
	private String routeList;
	private int agencyId;
	private String displayStopNumber;
	
	public String getProviderId() {
		return providerId;
	}
	
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
	

	public int getTaps() {
		return taps;
	}

	public void setTaps(int taps) {
		this.taps = taps;
	}

	public DateTime getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(DateTime createdOn) {
		this.createdOn = createdOn;
	}

	public String getProviderName() {
		return providerName;
	}
	
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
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

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getRouteList() {
		return routeList;
	}

	public void setRouteList(String routeList) {
		this.routeList = routeList;
	}
	
	public int getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(int agencyId) {
		this.agencyId = agencyId;
	}

	public String getDisplayStopNumber() {
		return displayStopNumber;
	}

	public void setDisplayStopNumber(String displayStopNumber) {
		this.displayStopNumber = displayStopNumber;
	}

	@Override
	public String toString() {
		// Leaves out agencyId and displayStopNumber.
		return "Favorite [providerName=" + providerName + ", customName="
				+ customName + ", id=" + id + ", providerId=" + providerId
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", taps=" + taps + ", createdOn=" + createdOn + ", type="
				+ type + ", sortOrder=" + sortOrder + ", routeList="
				+ routeList + "]";
	}
	
	/**
	 * Copies only coordinates, id and name from the stop. Custom name, type, taps, sort order,
	 * creation time, routes, agency and display number stay unset, so callers fill them in
	 * themselves. A null stop throws NullPointerException on the first getter call.
	 */
	public static Favorite createFavoriteFromBusStop(Stop stop) {
		Favorite favorite = new Favorite();
		favorite.setLatitude(stop.getLatitude());
		favorite.setLongitude(stop.getLongitude());
		favorite.setProviderId(stop.getId());
		favorite.setProviderName(stop.getName());
		return favorite;
	}
}
