/*
 * Chart axis formatter that turns an axis value into the label at that index of a string array.
 * Values off the array's ends, or not close enough to a whole index, get an empty label.
 */
package com.pelnolia.cheza.chargingpile.adapter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Collection;

public class IndexAxisValueFormatter implements IAxisValueFormatter {
    private String[] mValues = new String[] {};
    private int mValueCount = 0;

    public IndexAxisValueFormatter() {
    }

    public IndexAxisValueFormatter(Collection<String> values) {
        if (values != null){
            setValues(values.toArray(new String[values.size()]));
        }
    }

    public IndexAxisValueFormatter(String[] values) {
        if (values != null)
            setValues(values);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axisBase) {
        int index = Math.round(value);
        // The rounded and truncated values must agree, so 2.0 and 2.4 both show label 2. By
        // contrast, 2.6 rounds to 3 but truncates to 2, so it gets no label.
        if (index < 0 || index >= mValueCount || index != (int) value)
            return "";
        return mValues[index];
    }

    public String[] getValues() {
        // Returns the stored array itself, as held by setValues.
        return mValues;
    }

    public void setValues(String[] values) {
        // A null array becomes empty, so the count is 0 and every lookup returns "".
        if (values == null)
            values = new String[]{};
        this.mValues = values;
        this.mValueCount = values.length;
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
