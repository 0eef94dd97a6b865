package com.elsarel.android.sanfran.model.nextbus;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Model representing a NextBus "stop". Under a route it carries
 * the title, position and the public stopId; under a direction
 * only the tag.
 */
@Root(name = "stop", strict = false)
public class NextBusStop {

	@Attribute
	private String tag;

	@Attribute(required = false)
	private String title;

	@Attribute(required = false)
	private double lat;

	@Attribute(required = false)
	private double lon;

	@Attribute(required = false)
	private String stopId;

	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getStopId() {
		return stopId;
	}

	@Override
	public String toString() {
		return "NextBusStop [tag=" + tag + ", title=" + title + ", stopId=" + stopId + "]";
	}
}
