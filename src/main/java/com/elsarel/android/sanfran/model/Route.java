package com.elsarel.android.sanfran.model;

/**
 * A bus route in the route list: routeID is what the feeds know it by, routeDisplayId what its
 * badge shows.
 */
public class Route {

	private String name;
	private String routeID;
	private String routeDisplayId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRouteID() {
		return routeID;
	}

	public void setRouteID(String routeID) {
		this.routeID = routeID;
	}

	public String getRouteDisplayId() {
		return routeDisplayId;
	}

	public void setRouteDisplayId(String routeDisplayId) {
		this.routeDisplayId = routeDisplayId;
	}
}
