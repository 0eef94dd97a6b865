/*
 * Holds one stop together with the shared references that came with it, as a serializable pair of
 * public fields that also have plain getters and setters.
 */
package com.elsarel.android.sanfran.model.oba;

import java.io.Serializable;

/**
 * Contains data and references for one stop
 */

public class StopData implements Serializable {

    /**
     * Fixed so serialized copies stay readable; changing it makes older stored instances fail to
     * load with an InvalidClassException.
     */
    private static final long serialVersionUID = -5693970157145248730L;

    public Stop entry;

    public StopsForRouteReferences references;

    public StopData() {
        super();
    }

    public Stop getEntry() {
        return entry;
    }

    public void setEntry(Stop entry) {
        this.entry = entry;
    }

    public StopsForRouteReferences getReferences() {
        return references;
    }

    public void setReferences(StopsForRouteReferences references) {
        this.references = references;
    }

    @Override
    public String toString() {
        return "StopsForRouteData{" +
                "entry=" + entry +
                ", references=" + references +
                '}';
    }
}
