/*
 * Maps the breakpoint label strings to enum constants, ignoring case. fromLabel returns null for
 * an unknown label and throws NullPointerException for a null one. Because the labels are
 * distinct, the order of the checks does not change the result.
 */
package com.quaderia.sdk.internal;

public enum BreakpointType
{
    INTERSTITIAL("interstitial"),
    GRID("grid"),
    RECOMMENDED_APPS("recommended"),
    MEDIA("mediaPromotion");


    public static BreakpointType fromLabel(String s)
    {
        if(s.equalsIgnoreCase(GRID.label))
            return GRID;
        if(s.equalsIgnoreCase(INTERSTITIAL.label))
            return INTERSTITIAL;
        if(s.equalsIgnoreCase(RECOMMENDED_APPS.label))
            return RECOMMENDED_APPS;
        if(s.equalsIgnoreCase(MEDIA.label))
            return MEDIA;
        else
            return null;
    }

    private BreakpointType(String s)
    {
        label = s;
    }

    public String label;
}
