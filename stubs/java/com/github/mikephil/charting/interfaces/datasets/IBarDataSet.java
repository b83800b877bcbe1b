// Replaces MPAndroidChart (com.github.mikephil.charting): what the bar chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;

/**
 * A labelled, coloured row of bars drawn against one y axis.
 */
public interface IBarDataSet {

    String getLabel();

    int getColor();

    YAxis.AxisDependency getAxisDependency();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);
}
