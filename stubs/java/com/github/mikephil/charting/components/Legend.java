// Replaces MPAndroidChart (com.github.mikephil.charting): the chart's legend.
package com.github.mikephil.charting.components;

/**
 * One entry per data set (a coloured form and the set's label). The enums hold the layouts the app
 * uses: a horizontal row at the top left, read left to right, with square forms.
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

    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.TOP;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private LegendDirection mDirection = LegendDirection.LEFT_TO_RIGHT;
    private LegendForm mForm = LegendForm.SQUARE;
    private boolean mDrawInside = false;

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public LegendOrientation getOrientation() {
        return mOrientation;
    }

    public void setDirection(LegendDirection value) {
        mDirection = value;
    }

    public void setForm(LegendForm value) {
        mForm = value;
    }

    public LegendForm getForm() {
        return mForm;
    }

    /**
     * Inside: the legend is drawn over the chart's content; outside: space is kept for it above.
     */
    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public boolean isDrawInsideEnabled() {
        return mDrawInside;
    }
}
