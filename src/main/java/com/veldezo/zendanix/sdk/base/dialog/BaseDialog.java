/*
 * Base for SDK dialogs: the constructor removes the title and stops outside touches from
 * dismissing it. onCreate, run on the first show, clears the window background and then asks the
 * subclass to build its content in initView.
 */
package com.veldezo.zendanix.sdk.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * SDK 弹框基类：无标题、透明窗口背景，内容由子类在 initView 中构建
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // The window feature must be requested before any content is set, which is why it is done
        // here ahead of initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Runs on the first show(), so the subclass constructor has set its fields by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        initView();
    }

    /**
     * 构建弹框内容
     */
    protected abstract void initView();
}
