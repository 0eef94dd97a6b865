/*
 * Maps one station element of a BART XML response: a name, an abbreviation, and the etd entries
 * found inline beneath it, each parsed as a BartETD. Unknown elements are ignored.
 */
package com.elsarel.android.sanfran.model.bart;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model for the BART Stations API
 */
@Root(name = "station", strict = false)
public class BartStation {
	
	@Element
	private String name;
	
    @Element
    private String abbr;
    
    /**
     * Null, not an empty list, when the station has no etd children.
     */
    @ElementList(inline = true, required = false, name = "etd")
	private List<BartETD> etds;
    
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}
	
	public List<BartETD> getEtds() {
		return etds;
	}

	public void setEtds(List<BartETD> etds) {
		this.etds = etds;
	}

	@Override
	public String toString() {
		return "BartStation [name=" + name + ", abbr=" + abbr + ", etds="
				+ etds + "]";
	}

	
    
}
