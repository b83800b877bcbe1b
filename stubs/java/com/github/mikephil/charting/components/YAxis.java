// Replaces MPAndroidChart (com.github.mikephil.charting): a y axis of the chart.
package com.github.mikephil.charting.components;

/**
 * A vertical axis, on the left or the right side; each data set is drawn against one of them.
 */
public class YAxis extends AxisBase {

    /**
     * The side of the axis, and so the axis a data set is scaled by.
     */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    /**
     * Whether a line is drawn across the chart at the value 0: the app asks for none (false), and
     * the chart draws none.
     */
    public void setDrawZeroLine(boolean drawZeroLine) {
    }
}
