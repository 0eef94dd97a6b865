package com.elsarel.android.sanfran.model.nextbus;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Model representing the 'body' tag in the NextBus API. 
 * This is just a wrapper for NextBusRoute
 */
@Root(name = "body", strict = false)
public class NextBusRouteBody {

	/**
	 * Required; a body without a route element fails to parse.
	 */
	@Element
	private NextBusRoute route;

	public NextBusRoute getRoute() {
		return route;
	}

	@Override
	public String toString() {
		return "NextBusRouteBody [route=" + route + "]";
	}
}
