/*
 * Shows Snackbar messages with either a short or a long duration, or a long message with a
 * clickable action button that calls the given listener.
 */
package com.pelnolia.cheza.chargingpile.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtil {

    public static void showShort(View coordinatorLayout, int resId) {
        Snackbar.make(coordinatorLayout, resId, Snackbar.LENGTH_SHORT).show();
    }

    public static void showShort(View coordinatorLayout, String msg) {
        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT).show();
    }

    public static void showLong(View coordinatorLayout, int resId) {
        Snackbar.make(coordinatorLayout, resId, Snackbar.LENGTH_LONG).show();
    }

    public static void showLong(View coordinatorLayout, String msg) {
        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Anchors the Snackbar on the activity's window decor view, so no particular layout view is
     * needed, and labels the action "Retry".
     */
    public static void showAction(Activity activity, String msg, View.OnClickListener listener) {
        Snackbar.make(activity.getWindow().getDecorView(), msg, Snackbar.LENGTH_LONG).setAction("Retry", listener).show();
    }

    public static void showAction(Activity activity, int resId, View.OnClickListener listener) {
        Snackbar.make(activity.getWindow().getDecorView(), resId, Snackbar.LENGTH_LONG).setAction("Retry", listener).show();
    }

    /**
     * Works like the "Retry" variants, but the caller chooses the action label.
     */
    public static void showAction(Activity activity, String msg, String actionName, View.OnClickListener listener) {
        Snackbar.make(activity.getWindow().getDecorView(), msg, Snackbar.LENGTH_LONG).setAction(actionName, listener).show();
    }

    public static void showAction(Activity activity, int resId, String actionName, View.OnClickListener listener) {
        Snackbar.make(activity.getWindow().getDecorView(), resId, Snackbar.LENGTH_LONG).setAction(actionName, listener).show();
    }
}
