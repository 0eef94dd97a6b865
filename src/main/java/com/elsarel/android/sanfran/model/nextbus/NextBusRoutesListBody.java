package com.elsarel.android.sanfran.model.nextbus;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model representing the 'body' tag in the NextBus API. 
 * This is just a wrapper for List<NextBusRoute>
 */
@Root(name = "body", strict = false)
public class NextBusRoutesListBody {

	/**
	 * Required, so a body with no route elements fails to parse instead of giving an empty list.
	 */
	@ElementList(inline = true, name = "route")
	private List<NextBusRoute> routes;

	public List<NextBusRoute> getRoutes() {
		return routes;
	}

	@Override
	public String toString() {
		return "NextBusRoutesListBody [routes=" + routes + "]";
	}
}
