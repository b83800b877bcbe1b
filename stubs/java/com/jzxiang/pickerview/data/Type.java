// Replaces the pickerview library's TimePickerDialog (com.jzxiang.pickerview): the picker's kind.
package com.jzxiang.pickerview.data;

/**
 * Which parts of a time the dialog picks: YEAR_MONTH picks a year and a month.
 */
public enum Type {
    YEAR_MONTH
}
