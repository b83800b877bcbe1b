package com.pelnolia.cheza.chargingpile.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One progress overlay for the whole app: a spinner on a transparent dialog. Showing a new one
 * closes the one before.
 */
public class PromptUtil {
    private static Dialog transparentDialog;

    /**
     * Shows the spinner over the given screen. The context must be an Activity, since a dialog
     * needs a screen window; a finishing screen gets none.
     *
     * @param cancelable whether the back key closes it
     */
    public static void showTransparentProgress(Context context, boolean cancelable) {
        closeTransparentDialog();
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        if (activity.isFinishing()) return;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        transparentDialog = dialog;
    }

    /**
     * Closes the spinner if one is showing. Safe to call more than once.
     */
    public static void closeTransparentDialog() {
        Dialog dialog = transparentDialog;
        transparentDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The screen's window is already gone; nothing is left to close.
            }
        }
    }
}
