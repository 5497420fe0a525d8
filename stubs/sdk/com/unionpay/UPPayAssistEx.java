/*
 * STAND-IN for the UnionPay payment-control SDK (com.unionpay.UPPayAssistEx), which no package
 * registry serves. It is not the vendor's code: it only has the call that UnionPayChannel makes.
 * It pays nothing. Like the control, it answers through the calling activity's onActivityResult
 * with the extra "pay_result": it starts its own small screen for result, which returns at once.
 * Billing rule: the answer is "cancel" (not paid) unless a test sets {@link #nextPayResult}
 * ("success" or "fail") before the call; that value is used for the next call only.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * startPay stores tn, counts the call and takes the one-shot nextPayResult, then launches
 * PayResultActivity, which sets RESULT_OK with that value and finishes, so the answer arrives
 * under REQUEST_CODE; reset() clears only the call record, not nextPayResult.
 */
public class UPPayAssistEx {

    /** Returned by startPay: the call was taken (the stand-in never reports a missing plug-in). */
    public static final int PLUGIN_VALID = 0;

    /** The request code that the answer comes back with. */
    public static final int REQUEST_CODE = 10;

    /** Test hook: the pay_result of the next startPay call; reset to "cancel" after it. */
    public static volatile String nextPayResult = "cancel";

    // Record of the last call, read by tests.
    public static volatile int startPayCount;
    public static volatile String lastTn;

    /**
     * Starts a UnionPay payment of the order {@code tn}; {@code mode} "00" is the production
     * environment, "01" the test environment.
     */
    public static synchronized int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        lastTn = tn;
        startPayCount++;
        String result = nextPayResult;
        nextPayResult = "cancel";
        ((Activity) context).startActivityForResult(new Intent(context, PayResultActivity.class)
                .putExtra("pay_result", result), REQUEST_CODE);
        return PLUGIN_VALID;
    }

    /** Test hook: forgets the recorded calls. */
    public static synchronized void reset() {
        startPayCount = 0;
        lastTn = null;
    }

    /** The control's screen: hands its pay_result back to the caller and closes. */
    public static class PayResultActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtra("pay_result", getIntent().getStringExtra("pay_result")));
            finish();
        }
    }
}
