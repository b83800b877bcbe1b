package com.pelnolia.cheza.chargingpile.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting and the countdown of the SMS-code button.
 */
public class TimeUtil {
    /**
     * How long the code button waits before it can ask again.
     */
    public static final long COUNT_DOWN_MILLIS = 60 * 1000L;

    /**
     * Disables the button and shows the seconds left ("59s后重新获取"), then puts its own text back
     * and enables it again after 60 seconds.
     */
    public static void countDown(final TextView textView) {
        final CharSequence original = textView.getText();
        textView.setEnabled(false);
        textView.setClickable(false);
        new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView.setText(millisUntilFinished / 1000 + "s后重新获取");
            }

            @Override
            public void onFinish() {
                textView.setText(original);
                textView.setEnabled(true);
                textView.setClickable(true);
            }
        }.start();
    }

    /**
     * Formats a time in milliseconds with the given SimpleDateFormat pattern in the device's time
     * zone, e.g. "yyyy-MM-dd HH:mm:ss". Digits are always ASCII, so "yyyy" or "M" can be parsed
     * back as numbers.
     */
    public static String formatTimeInMillis(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(new Date(millis));
    }
}
