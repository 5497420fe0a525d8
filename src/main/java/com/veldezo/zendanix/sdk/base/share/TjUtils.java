/*
 * Records statistics events by writing each one to the debug log together with a running number,
 * and sends nothing elsewhere. Every event method first takes the next number from the
 * synchronized count, so numbers stay unique across threads, and getTjCount reads the same
 * counter.
 */
package com.veldezo.zendanix.sdk.base.share;

import android.content.Context;

import com.veldezo.zendanix.sdk.game.payment.self.DebugLog;

/**
 * 统计：每个事件写入调试日志并计数
 */
public class TjUtils {

    private static int tjCount = 0;

    /**
     * 点击事件
     */
    public static void clickEvent(Context context, String page, int eventId) {
        int count = count();
        DebugLog.toLogInside("tj clickEvent page = " + page + ", eventId = " + eventId + ", count = " + count);
    }

    /**
     * 带结果的点击事件
     */
    public static void clickEventAndResult(Context context, String page, int eventId, String time, int tjCount,
                                           boolean result, String desc) {
        // The tjCount parameter hides the field: it is logged as passed in, while count is the
        // running total from this class.
        int count = count();
        DebugLog.toLogInside("tj clickEventAndResult page = " + page + ", eventId = " + eventId + ", time = " + time
                + ", tjCount = " + tjCount + ", result = " + result + ", desc = " + desc + ", count = " + count);
    }

    /**
     * 第三方计费上报
     */
    public static void thirdPayment(Context context, int money) {
        int count = count();
        DebugLog.toLogInside("tj thirdPayment money = " + money + ", count = " + count);
    }

    /**
     * 已上报的统计事件数
     */
    public static synchronized int getTjCount(Context context) {
        return tjCount;
    }

    private static synchronized int count() {
        // Pre-increment, so the first event logs count 1 and getTjCount then returns 1.
        return ++tjCount;
    }
}
