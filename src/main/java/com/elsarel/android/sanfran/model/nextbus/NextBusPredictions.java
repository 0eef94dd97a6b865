/*
 * Reads a predictions element. It has five required attributes naming the agency, route and stop,
 * and an inline list of direction children. Each direction is a NextBusDirection holding its own
 * predictions. Parsing fails when any of the five attributes is missing.
 */
package com.elsarel.android.sanfran.model.nextbus;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model representing NextBus "Predictions". This includes
 * attributes like the route, stop title and all the directions.
 */
@Root(name = "predictions", strict = false)
public class NextBusPredictions {

	@Attribute
	private String agencyTitle;

	@Attribute
	private String routeTitle;

	@Attribute
	private String routeTag;

	@Attribute
	private String stopTitle;

	@Attribute
	private String stopTag;

	/**
	 * Null rather than empty when the element has no direction children, so callers must check for
	 * null first.
	 */
	@ElementList(inline = true, required = false, name = "direction")
	private List<NextBusDirection> directions;
	
	public String getAgencyTitle() {
		return agencyTitle;
	}

	public String getRouteTitle() {
		return routeTitle;
	}

	public String getRouteTag() {
		return routeTag;
	}

	public String getStopTitle() {
		return stopTitle;
	}

	public String getStopTag() {
		return stopTag;
	}

	public List<NextBusDirection> getDirections() {
		return directions;
	}

	@Override
	public String toString() {
		return "NextBusPredictions [agencyTitle=" + agencyTitle
				+ ", routeTitle=" + routeTitle + ", routeTag=" + routeTag
				+ ", stopTitle=" + stopTitle + ", stopTag=" + stopTag
				+ ", directions=" + directions + "]";
	}
	
}
