/*
 * Wraps the situations holder of a situation exchange delivery, storing and returning it without
 * copying.
 */
package com.elsarel.android.sanfran.model.siri;

public class SituationExchangeDelivery {

    private Situations Situations;

    public Situations getSituations() {
        return Situations;
    }

    public void setSituations(Situations Situations) {
        this.Situations = Situations;
    }

    @Override
    public String toString() {
        return "ClassPojo [Situations = " + Situations + "]";
    }
}
