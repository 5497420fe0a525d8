/*
 * Base for SDK activities: onCreate removes the title bar, so subclasses that call super first can
 * then build their content in code.
 */
package com.veldezo.zendanix.sdk.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * SDK 页面的基类：无标题栏，页面内容由子类用代码构建
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView of the subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
