/*
 * Reads the top safe inset of the display cutout through the activity's decor view, and returns 0
 * whenever any step on the way is unavailable.
 */
package com.veldezo.zendanix.sdk.base.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 刘海屏工具：通过系统的 DisplayCutout（API 28 起）判断刘海并取得其高度。
 */
public class NotchPhoneUtils {

    /**
     * 刘海高度（像素），即屏幕顶部的安全区。API 28 以下、窗口尚未贴附或没有刘海时返回 0。
     */
    public static int getNotchHeight(Activity activity) {
        DisplayCutout cutout = getDisplayCutout(activity);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private static DisplayCutout getDisplayCutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                || activity.getWindow() == null) {
            return null;
        }
        View decorView = activity.getWindow().getDecorView();
        // getRootWindowInsets is null until the view is attached to a window, so an early call,
        // for example from onCreate, gets 0.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
