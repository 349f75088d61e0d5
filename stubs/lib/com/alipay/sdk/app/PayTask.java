/*
 * Stand-in for the Alipay SDK's PayTask, a billing service that can't be had here. It takes no
 * payment: it answers unpaid (resultStatus "6001", the user left the payment) unless a test's own
 * call has set answerPaid(true).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes the following payments answer paid ("9000"). */
    public static void answerPaid(boolean value) {
        paid = value;
    }

    /**
     * showPayLoading is ignored here, while the SDK shows a loading view when it is true.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }
}
