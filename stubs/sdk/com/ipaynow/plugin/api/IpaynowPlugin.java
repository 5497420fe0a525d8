/*
 * STAND-IN for the ipaynow (现在支付) payment SDK, which no package registry serves. It is not the
 * vendor's code and not its API: a plain API with only what IpaynowPayHandler needs (the order's
 * fields in, a result listener out).
 * Billing rule: it pays nothing and answers RESP_CANCEL ("02") unless a test sets
 * {@link #nextRespCode} before the call; that value is used for the next call only. Like the real
 * SDK, the answer comes later, on the main thread.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IpaynowPlugin {

    /** Pay channel types. */
    public static final String PAY_CHANNEL_ALIPAY = "12";
    public static final String PAY_CHANNEL_WECHAT = "13";

    /** Result codes given to {@link ResultListener#onResult}. */
    public static final String RESP_SUCCESS = "00";
    public static final String RESP_FAIL = "01";
    public static final String RESP_CANCEL = "02";
    public static final String RESP_UNKNOWN = "03";

    /** Test hook: the result code of the next pay call ("00" success); reset to "02" after it. */
    public static volatile String nextRespCode = RESP_CANCEL;

    // Record of the last call, read by tests.
    public static volatile int payCount;
    public static volatile RequestParams lastRequest;

    /** The order to pay, as the payment server signed it. */
    public static class RequestParams {
        public String appId;
        public String mhtOrderNo;
        public String mhtOrderName;
        public String mhtOrderStartTime;
        public String payChannelType;
        public String mhtSignature;
    }

    public interface ResultListener {
        void onResult(String respCode, String respMsg);
    }

    /**
     * Pays {@code params}; {@code listener} gets the result on the main thread.
     */
    public static void pay(Activity activity, RequestParams params, final ResultListener listener) {
        final String respCode;
        synchronized (IpaynowPlugin.class) {
            respCode = nextRespCode;
            nextRespCode = RESP_CANCEL;
            lastRequest = params;
            payCount++;
        }
        // The activity argument is never used and no payment page is shown; the real SDK shows its
        // payment pages from the activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(respCode, message(respCode));
            }
        });
    }

    private static String message(String respCode) {
        if (RESP_SUCCESS.equals(respCode)) {
            return "支付成功";
        } else if (RESP_CANCEL.equals(respCode)) {
            return "用户取消支付";
        } else if (RESP_UNKNOWN.equals(respCode)) {
            return "支付结果未知";
        }
        return "支付失败";
    }
}
