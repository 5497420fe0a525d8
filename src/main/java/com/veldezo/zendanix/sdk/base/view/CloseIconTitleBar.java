/*
 * Restyles TitleBar for light dialogs by changing its colours and icon visibility after the parent
 * constructor has built the views.
 */
package com.veldezo.zendanix.sdk.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;

/**
 * 弹窗用的浅色标题栏：透明背景（露出弹窗的圆角底色），深色标题，只显示右侧关闭图标。
 */
public class CloseIconTitleBar extends TitleBar {

    public CloseIconTitleBar(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        // titleText and closeIcon are created by the TitleBar constructor, so they already exist
        // here.
        titleText.setTextColor(0xFF343434);
        // close_4.png 是标题栏上的白色图标，在浅色底上染成灰色
        closeIcon.setColorFilter(0xFF999999, PorterDuff.Mode.SRC_IN);
        setBackIconVisible(false);
        setCloseIconVisible(true);
    }
}
