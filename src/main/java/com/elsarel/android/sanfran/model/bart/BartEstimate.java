package com.elsarel.android.sanfran.model.bart;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Model for one estimate of a BART ETD. minutes is text: a number, or "Leaving".
 */
@Root(name = "estimate", strict = false)
public class BartEstimate {

	@Element
	private String minutes;

	@Element(required = false)
	private String color;

	public String getMinutes() {
		return minutes;
	}

	public String getColor() {
		return color;
	}

	@Override
	public String toString() {
		return "BartEstimate [minutes=" + minutes + ", color=" + color + "]";
	}
}
