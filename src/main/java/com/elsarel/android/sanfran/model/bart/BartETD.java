/*
 * Simple XML maps one etd element of a BART response onto this class: a destination, its
 * abbreviation, and the estimate children found directly inside it. Because strict is false,
 * unknown child elements are skipped rather than failing the parse.
 */
package com.elsarel.android.sanfran.model.bart;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model for the BART ETD's API
 */
@Root(name = "etd", strict = false)
public class BartETD {

	@Element
	private String destination;

	@Element
	private String abbreviation;

	/**
	 * Inline, so estimate elements sit directly under etd with no wrapper. With required false, an
	 * etd with no estimates leaves this field null, not an empty list.
	 */
	@ElementList(inline = true, required = false, name = "estimate")
	private List<BartEstimate> estimates;

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}
	
	public List<BartEstimate> getEstimates() {
		return estimates;
	}

	public void setEstimates(List<BartEstimate> estimates) {
		this.estimates = estimates;
	}

	@Override
	public String toString() {
		return "BartETD [destination=" + destination + ", abbreviation="
				+ abbreviation + ", estimates=" + estimates + "]";
	}

	
}
