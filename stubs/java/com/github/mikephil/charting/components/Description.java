// Replaces MPAndroidChart (com.github.mikephil.charting): the description text of a chart.
package com.github.mikephil.charting.components;

/**
 * The text drawn in the bottom right corner of the chart while enabled.
 */
public class Description extends ComponentBase {
    private final String mText = "Description Label";

    public Description() {
        setTextSize(8f);
    }

    public String getText() {
        return mText;
    }
}
