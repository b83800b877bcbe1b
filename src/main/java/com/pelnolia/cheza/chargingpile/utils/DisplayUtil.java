package com.pelnolia.cheza.chargingpile.utils;

import android.content.Context;

/**
 * Unit conversion for sizes on screen.
 */
public class DisplayUtil {

    /**
     * dp to px, rounded, e.g. 10 dp at density 1.5 gives 15 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
