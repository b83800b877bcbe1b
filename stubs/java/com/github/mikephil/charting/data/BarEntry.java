// Replaces MPAndroidChart (com.github.mikephil.charting): one bar of a bar chart.
package com.github.mikephil.charting.data;

/**
 * A bar of height y whose centre is at x.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
