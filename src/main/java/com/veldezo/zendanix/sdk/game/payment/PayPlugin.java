/*
 * Exposes payment through the Payable interface by handing every pay call to the PayManager
 * singleton.
 */
package com.veldezo.zendanix.sdk.game.payment;

import android.app.Activity;

public class PayPlugin implements Payable {

    @Override
    public void pay(Activity activity, PayParams payParams, PayCallback callback) {
        // PayManager pay方法
        PayManager.getInstance().pay(activity, payParams, callback);
    }

    @Override
    public String getVersion() {
        return "1.0.10";
    }
}
