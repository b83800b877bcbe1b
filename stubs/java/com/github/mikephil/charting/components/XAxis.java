// Replaces MPAndroidChart (com.github.mikephil.charting): the chart's x axis.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis. Its labels go below the content.
 */
public class XAxis extends AxisBase {

    /**
     * Where the x labels are drawn (the place the app uses, the only one the chart draws).
     */
    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
