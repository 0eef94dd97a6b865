package com.elsarel.android.sanfran.model.bart;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Model for the 'root' tag of the BART ETD API. An unknown station gives a root without a
 * station, so station is null then.
 */
@Root(name = "root", strict = false)
public class BartPredictionsRoot {

	@Element(required = false)
	private BartStation station;

	public BartStation getStation() {
		return station;
	}

	@Override
	public String toString() {
		return "BartPredictionsRoot [station=" + station + "]";
	}
}
