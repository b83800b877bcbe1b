// Stands in for Alipay's PayTask (com.alipay.sdk.app), a billing service that can't be had here.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay() answers as the payment page does when the user backs out (resultStatus 6001), since no
 * payment can be made here. Only a test's own call to setPaidForTest(true) makes it answer paid
 * (resultStatus 9000, the order string in result).
 */
public class PayTask {
    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
        // The activity would host the payment page, which does not exist here.
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Returns the result string in the form resultStatus={..};memo={..};result={..}.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
