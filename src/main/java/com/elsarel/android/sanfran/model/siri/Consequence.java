/*
 * Holds one condition string from a situation's consequence list, stored and returned as given
 * with no parsing.
 */
package com.elsarel.android.sanfran.model.siri;

public class Consequence
{
    private String Condition;

    public String getCondition ()
    {
        return Condition;
    }

    public void setCondition (String Condition)
    {
        this.Condition = Condition;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Condition = "+Condition+"]";
    }
}
