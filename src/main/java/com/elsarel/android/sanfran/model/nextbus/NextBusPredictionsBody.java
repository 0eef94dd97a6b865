package com.elsarel.android.sanfran.model.nextbus;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model representing the 'body' tag in the Predictions 
 * response of the NextBus API. This is just a wrapper for 
 * NextBusPredictions
 */
@Root(name = "body", strict = false)
public class NextBusPredictionsBody {

	/**
	 * Required by default, so a body with no predictions element fails to parse instead of giving
	 * an empty list.
	 */
	@ElementList(inline = true, name = "predictions")
	private List<NextBusPredictions> predictions;

	public List<NextBusPredictions> getPredictions() {
		return predictions;
	}

	@Override
	public String toString() {
		return "NextBusPredictionsBody [predictions=" + predictions + "]";
	}

}
