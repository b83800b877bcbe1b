// Replaces MPAndroidChart (com.github.mikephil.charting): turns an axis value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Gives the label text of an axis value.
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);

    int getDecimalDigits();
}
