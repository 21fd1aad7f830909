/*
 * Stand-in for the Alipay SDK's PayTask: a billing stand-in. No Alipay client or server can be had
 * here, so by default every payment comes back unpaid (resultStatus 4000, "Alipay not installed");
 * nothing here ever answers 9000. A test may install its own Cashier.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Answers a payment request with Alipay's result map (resultStatus, result, memo). */
    public interface Cashier {
        Map<String, String> pay(String orderInfo);
    }

    public static Cashier cashier = new Cashier() {
        @Override
        public Map<String, String> pay(String orderInfo) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "未安装支付宝");
            return result;
        }
    };

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK call; call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return cashier.pay(orderInfo);
    }
}
