/*
 * Logs a message through DebugLog and then shows it as a short Android toast.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示工具类
 */
public class ToastUtil {

    /**
     * Shows a short toast. Must be called on the UI thread; a null context or an empty message
     * shows nothing.
     */
    public static void toast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Logging comes after the guard, so a skipped message leaves no log entry either.
        DebugLog.toLogInside("toast: " + msg);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
