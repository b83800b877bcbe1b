// Replaces MPAndroidChart (com.github.mikephil.charting): the common part of the chart's axes.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis: its range (set or taken from the data), the values it puts labels at and how they read.
 */
public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter mAxisValueFormatter;
    private boolean mDrawGridLines = true;
    private boolean mDrawLabels = true;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled = false;
    private int mLabelCount = 6;
    private boolean mCenterAxisLabels = false;
    private boolean mCustomAxisMin = false;
    private boolean mCustomAxisMax = false;
    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 0f;

    // the label values from the last computeAxisValues, their step and the decimals they are shown with
    private float[] mEntries = new float[0];
    private float mInterval = 1f;
    private int mDecimals = 0;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /**
     * The smallest step between two labels; setting it turns the limit on.
     */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    /**
     * How many labels the axis aims at.
     */
    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    /**
     * Centred labels sit halfway between two label values instead of on them.
     */
    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Sets the range from the data where no minimum or maximum was given.
     */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomAxisMin) {
            mAxisMinimum = dataMin;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum = dataMax;
        }
    }

    /**
     * Works out the label values between min and max (the part of the axis on screen): a round
     * step near (max - min) / label count, not below the granularity when that is on.
     */
    public void computeAxisValues(float min, float max) {
        double range = Math.abs((double) max - min);
        if (range == 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            mEntries = new float[0];
            return;
        }
        double interval = roundStep(range / mLabelCount);
        if (mGranularityEnabled && interval < mGranularity) {
            interval = mGranularity;
        }
        // a centred label shows half a step after its value
        double shift = mCenterAxisLabels ? interval / 2 : 0;
        double first = Math.ceil((min - shift) / interval) * interval;
        double last = Math.floor((max - shift) / interval) * interval;
        int count = last < first ? 0 : (int) Math.round((last - first) / interval) + 1;
        count = Math.min(count, 1000);
        mEntries = new float[count];
        for (int i = 0; i < count; i++) {
            double value = first + i * interval;
            // keeps -0 from being written as "-0"
            mEntries[i] = value == 0 ? 0f : (float) value;
        }
        mInterval = (float) interval;
        mDecimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
    }

    /**
     * 1, 2, 2.5 or 5 times a power of ten, the smallest of them not below the raw step.
     */
    private static double roundStep(double raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        double step;
        if (r <= 1) {
            step = 1;
        } else if (r <= 2) {
            step = 2;
        } else if (r <= 2.5) {
            step = 2.5;
        } else if (r <= 5) {
            step = 5;
        } else {
            step = 10;
        }
        return step * magnitude;
    }

    public int getEntryCount() {
        return mEntries.length;
    }

    public float getEntry(int index) {
        return mEntries[index];
    }

    /**
     * Where the label of entry index is drawn, in axis values.
     */
    public float getLabelPosition(int index) {
        return mCenterAxisLabels ? mEntries[index] + mInterval / 2f : mEntries[index];
    }

    /**
     * The text of entry index: through the value formatter when one is set, else the number with
     * the decimals its step needs.
     */
    public String getFormattedLabel(int index) {
        if (mAxisValueFormatter != null) {
            return mAxisValueFormatter.getFormattedValue(mEntries[index], this);
        }
        return String.format(java.util.Locale.US, "%." + mDecimals + "f", mEntries[index]);
    }
}
