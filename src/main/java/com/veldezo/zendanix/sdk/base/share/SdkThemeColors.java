/*
 * Fixed theme colours: one blue, as hex text for Html and as ARGB ints for views. typeThemeColors
 * is a mutable static that the host sets.
 */
package com.veldezo.zendanix.sdk.base.share;

/**
 * SDK 主题颜色
 */
public class SdkThemeColors {

    /**
     * 主题类型，由宿主设置。1、2 隐藏部分图标，5 使用另一组支付域名
     */
    public static int typeThemeColors = 0;

    /**
     * 主题色（蓝色），不带 "#" 的十六进制字符串，用于 Html 文本
     */
    public static String getColor() {
        return "1E88E5";
    }

    /**
     * 按钮等控件的背景色
     */
    public static int getViewBgColor() {
        // The same blue as getColor, with full alpha 0xFF in front.
        return 0xFF1E88E5;
    }

    /**
     * 强调文字的颜色
     */
    public static int getTextColor() {
        return 0xFF1E88E5;
    }
}
