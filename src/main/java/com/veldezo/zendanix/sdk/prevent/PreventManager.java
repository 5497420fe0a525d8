/*
 * Decides whether a payment amount exceeds the current user's stored allowance and, if it does,
 * tells the user by dialog or toast and reports the payment as blocked. The allowance is read
 * again from LocalStorageMain on every call, under the per-user key built by getLimitKey, so code
 * that writes it must build the key the same way.
 */
package com.veldezo.zendanix.sdk.prevent;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.game.payment.self.DebugLog;

/**
 * Anti-addiction: the payment limit check. The host's anti-addiction module keeps the amount the
 * current user may still pay under LocalStorageMain int key coreUser + "_payment_limit" (see
 * {@link #getLimitKey}); no such key means no limit.
 */
public class PreventManager {

    private static final int NO_LIMIT = -1;

    /**
     * 检查本次充值是否超出当前用户的限额，超出时提示
     *
     * @param amount     充值金额
     * @param showDialog true 用弹框提示，false 用 Toast 提示
     * @return true 表示受限，本次充值不能继续
     */
    public static boolean checkPaymentLimitForShowTips(Activity activity, int amount, boolean showDialog) {
        String coreUser = UserInfoManager.getUserInfo(activity).getCoreUser();
        // Without a logged-in user there is no key to read, so the payment is never blocked.
        if (TextUtils.isEmpty(coreUser)) {
            return false;
        }
        int limit = LocalStorageMain.getInstance(activity).getInt(getLimitKey(coreUser), NO_LIMIT);
        DebugLog.toLogInside("checkPaymentLimit amount = " + amount + ", limit = " + limit);
        // A negative limit, including the missing-key default, never blocks. Example: limit 30
        // lets an amount of 30 pass but blocks 31; limit 0 blocks any positive amount.
        if (limit < 0 || amount <= limit) {
            return false;
        }
        String tips;
        if (limit == 0) {
            tips = "根据防沉迷规定，您当前无法充值";
        } else {
            tips = "根据防沉迷规定，您本次最多还能充值" + limit + "元";
        }
        if (showDialog) {
            new AlertDialog.Builder(activity)
                    .setTitle("充值提示")
                    .setMessage(tips)
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            Toast.makeText(activity, tips, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * 当前用户限额的存储键
     */
    public static String getLimitKey(String coreUser) {
        return coreUser + "_payment_limit";
    }
}
