/*
 * STAND-IN for the Alipay app-payment SDK (com.alipay.sdk.app.PayTask), which no package registry
 * serves. It is not the vendor's code: it only has the calls that AlipayPayHandler makes.
 * Billing rule: it pays nothing and answers "6001" (user cancelled) unless a test sets
 * {@link #nextResultStatus} before the call; that value is used for the next call only.
 * Like the real SDK, payV2 blocks and must not be called on the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** resultStatus of a cancelled payment, the stand-in's default answer. */
    public static final String STATUS_CANCEL = "6001";

    /** Test hook: the resultStatus of the next payV2 call ("9000" success); reset to "6001" after it. */
    public static volatile String nextResultStatus = STATUS_CANCEL;

    // Record of the last call, read by tests.
    public static volatile int payCount;
    public static volatile String lastOrderInfo;

    /**
     * The activity is ignored here; the real PayTask uses it to start Alipay's payment.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order string {@code orderInfo}. Returns the keys "resultStatus", "result"
     * and "memo".
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("PayTask.payV2 must not be called on the main thread");
        }
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            nextResultStatus = STATUS_CANCEL;
            lastOrderInfo = orderInfo;
            payCount++;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        // "result" is always empty here, whereas the real SDK puts the payment's result string
        // there on success.
        result.put("result", "");
        result.put("memo", memo(status));
        return result;
    }

    private static String memo(String status) {
        if ("9000".equals(status)) {
            return "";
        } else if ("8000".equals(status)) {
            return "正在处理中";
        } else if ("4000".equals(status)) {
            return "订单支付失败";
        } else if ("6001".equals(status)) {
            return "用户中途取消";
        } else if ("6002".equals(status)) {
            return "网络连接出错";
        }
        return "支付结果未知";
    }
}
