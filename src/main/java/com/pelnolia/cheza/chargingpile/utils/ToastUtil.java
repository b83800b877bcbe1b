package com.pelnolia.cheza.chargingpile.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts: short, long and short in the centre of the screen. A null context (a fragment already
 * detached) shows nothing.
 */
public class ToastUtil {

    public static void showShortToast(Context context, String msg) {
        if (context == null) return;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the number itself as text, e.g. an error code 0 shows "0". It is not a string
     * resource id.
     */
    public static void showShortToast(Context context, int number) {
        showShortToast(context, String.valueOf(number));
    }

    public static void showLongToast(Context context, String msg) {
        if (context == null) return;
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showCenterShortToast(Context context, String msg) {
        if (context == null) return;
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
