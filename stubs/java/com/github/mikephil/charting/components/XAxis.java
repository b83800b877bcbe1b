// Replaces MPAndroidChart (com.github.mikephil.charting): the chart's x axis.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis. Its labels go where the position says.
 */
public class XAxis extends AxisBase {

    /**
     * Where the x labels are drawn (the place the app uses).
     */
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
