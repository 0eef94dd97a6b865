/*
 * Reads a route element, where title is the only required attribute. The tag, both colours and the
 * bounding box given by latMin, latMax, lonMin and lonMax are all optional. Stop and direction
 * children are gathered as inline lists. The bounds are BigDecimal, so the decimal text is kept
 * exactly rather than rounded to a double.
 */
package com.elsarel.android.sanfran.model.nextbus;

import java.math.BigDecimal;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model representing NextBus "Route". This includes
 * all stops and directions in any particular route.
 */
@Root(name = "route", strict = false)
public class NextBusRoute {

	@Attribute(required = false)
	private String tag;

	@Attribute
	private String title;

	@Attribute(required = false)
	private String color;

	@Attribute(required = false)
	private String oppositeColor;

	/**
	 * Each of the four bounds is null when its attribute is missing, so code using the box should
	 * check all four.
	 */
	@Attribute(required = false)
	private BigDecimal latMin;

	@Attribute(required = false)
	private BigDecimal latMax;

	@Attribute(required = false)
	private BigDecimal lonMin;

	@Attribute(required = false)
	private BigDecimal lonMax;

	/**
	 * entry names each stop child element. The list stays null when the route has no stops, and
	 * the same holds for directions below.
	 */
	@ElementList(inline = true, entry = "stop", required = false)
	private List<NextBusStop> stops;

	@ElementList(inline = true, entry = "direction", required = false)
	private List<NextBusDirection> directions;

	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public String getColor() {
		return color;
	}

	public String getOppositeColor() {
		return oppositeColor;
	}

	public BigDecimal getLatMin() {
		return latMin;
	}

	public BigDecimal getLatMax() {
		return latMax;
	}

	public BigDecimal getLonMin() {
		return lonMin;
	}

	public BigDecimal getLonMax() {
		return lonMax;
	}

	public List<NextBusStop> getStops() {
		return stops;
	}

	public List<NextBusDirection> getDirections() {
		return directions;
	}

	@Override
	public String toString() {
		return "NextBusRoute [tag=" + tag + ", title=" + title + ", color="
				+ color + ", oppositeColor=" + oppositeColor + ", latMin="
				+ latMin + ", latMax=" + latMax + ", lonMin=" + lonMin
				+ ", lonMax=" + lonMax + ", stops=" + stops + ", directions="
				+ directions + "]";
	}
	
}
