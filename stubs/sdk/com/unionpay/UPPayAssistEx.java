/*
 * STAND-IN for the UnionPay payment-control SDK (com.unionpay.UPPayAssistEx), which no package
 * registry serves. It is not the vendor's code: it only has the call that UnionPayChannel makes.
 * It starts nothing and pays nothing; it records the call. The real SDK answers through the
 * calling activity's onActivityResult with the extra "pay_result" ("success", "fail" or "cancel");
 * here a test drives that answer itself.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    /** Returned by startPay: the call was taken (the stand-in never reports a missing plug-in). */
    public static final int PLUGIN_VALID = 0;

    // Record of the last call, read by tests.
    public static volatile int startPayCount;
    public static volatile Context lastContext;
    public static volatile String lastSpId;
    public static volatile String lastSysProvider;
    public static volatile String lastTn;
    public static volatile String lastMode;

    /**
     * Starts a UnionPay payment of the order {@code tn}; {@code mode} "00" is the production
     * environment, "01" the test environment.
     */
    public static synchronized int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        lastContext = context;
        lastSpId = spId;
        lastSysProvider = sysProvider;
        lastTn = tn;
        lastMode = mode;
        startPayCount++;
        return PLUGIN_VALID;
    }

    /** Test hook: forgets the recorded calls. */
    public static synchronized void reset() {
        startPayCount = 0;
        lastContext = null;
        lastSpId = null;
        lastSysProvider = null;
        lastTn = null;
        lastMode = null;
    }
}
