/*
 * Stand-in for the Alipay SDK's PayTask, which cannot be had here: no Alipay app, no payment.
 * pay answers as an unpaid (cancelled) payment does. Only a test's own call of setNextResult may
 * make the next pay answer otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String mNextResult;

    /**
     * The activity is ignored here, while Alipay's PayTask keeps it to open its payment screen.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Blocks like the real SDK would, and returns resultStatus={..};memo={..};result={..}.
     */
    public String pay(String orderInfo) {
        String result = mNextResult;
        mNextResult = null;
        if (result != null) {
            return result;
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /**
     * For tests: the raw result the next pay returns, e.g. a paid one with resultStatus 9000.
     */
    public static void setNextResult(String rawResult) {
        mNextResult = rawResult;
    }
}
