package com.elsarel.android.sanfran.model.oba;

import java.io.Serializable;

/**
 * In OBA semantic: This is a data-container-POJO (model class)
 * For a given transit route, contains global and specific data about stops for that route (i.e. references)
 */

public class StopsForRouteData implements Serializable {

    /**
     * Keep this while the serialized form stays compatible; another value makes older serialized
     * copies fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -6656925354823907138L;

    /**
     * Public fields let callers bypass the setters, and serializing needs both objects
     * Serializable or null.
     */
    public StopsForRouteEntry entry;
    public StopsForRouteReferences references;

    public StopsForRouteData() {
        super();
    }

    public StopsForRouteEntry getEntry() {
        return entry;
    }

    public void setEntry(StopsForRouteEntry entry) {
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
