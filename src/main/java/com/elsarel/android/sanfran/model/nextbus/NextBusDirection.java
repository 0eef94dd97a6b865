/*
 * Reads a direction element. Its title attribute is required, while tag, name, branch and useForUI
 * are optional. Prediction and stop children are gathered as inline lists. There are no setters,
 * so values come only from parsing.
 */
package com.elsarel.android.sanfran.model.nextbus;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model representing NextBus "Direction". This provides 
 * access to the predictions for a particular stop. This
 * element lies inside NextBusPredictions
 */
@Root(name = "direction", strict = false)
public class NextBusDirection {

	@Attribute(name = "title")
	private String title;

	@Attribute(name = "tag", required = false)
	private String tag;

	@Attribute(name = "name", required = false)
	private String name;

	/**
	 * Primitive, so a missing attribute reads as false.
	 */
	@Attribute(name = "useForUI", required = false)
	private boolean useForUI;

	@Attribute(name = "branch", required = false)
	private String branch;
	
	/**
	 * Both lists are optional and stay null when their elements are absent. Callers must check for
	 * null before iterating over either.
	 */
	@ElementList(inline = true, required = false, name = "prediction")
	private List<NextBusPrediction> predictions;

	@ElementList(inline = true, required = false, name = "stop")
	private List<NextBusStop> stops;
	
	public String getTitle() {
		return title;
	}

	public String getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}

	public boolean isUseForUI() {
		return useForUI;
	}

	public String getBranch() {
		return branch;
	}

	public List<NextBusPrediction> getPredictions() {
		return predictions;
	}

	public List<NextBusStop> getStops() {
		return stops;
	}
	
	@Override
	public String toString() {
		return "NextBusDirection [title=" + title + ", tag=" + tag + ", name="
				+ name + ", useForUI=" + useForUI + ", branch=" + branch
				+ ", predictions=" + predictions + ", stops=" + stops + "]";
	}
	
	

}
