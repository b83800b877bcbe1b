// Replaces MPAndroidChart (com.github.mikephil.charting): the description text of a chart.
package com.github.mikephil.charting.components;

/**
 * The app turns the description off (setEnabled(false)), so the chart draws none.
 */
public class Description extends ComponentBase {
}
