// Replaces MPAndroidChart (com.github.mikephil.charting): the chart's legend.
package com.github.mikephil.charting.components;

/**
 * One entry per data set (a coloured form and the set's label). The enums hold the layouts the app
 * uses, which are the only ones the chart draws: a horizontal row at the top left, outside the
 * content, read left to right, with square forms; so the setters keep nothing.
 */
public class Legend extends ComponentBase {

    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendVerticalAlignment {
        TOP
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT
    }

    public enum LegendForm {
        SQUARE
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
    }

    public void setOrientation(LegendOrientation value) {
    }

    public void setDirection(LegendDirection value) {
    }

    public void setForm(LegendForm value) {
    }

    /**
     * The app keeps the legend outside the content (false), where space is kept for it above.
     */
    public void setDrawInside(boolean value) {
    }
}
