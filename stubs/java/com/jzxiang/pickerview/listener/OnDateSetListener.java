// Replaces the pickerview library's TimePickerDialog (com.jzxiang.pickerview): its result callback.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

/**
 * Gets the picked time when the dialog's sure button is tapped.
 */
public interface OnDateSetListener {

    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
