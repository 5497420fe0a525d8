/*
 * Plugin contract with two calls: pay takes the Activity, parameters and callback; getVersion
 * identifies the plugin.
 */
package com.veldezo.zendanix.sdk.game.payment;

import android.app.Activity;

/**
 * 支付插件：宿主调用 pay，结果码经 PayCallback 返回。
 */
public interface Payable {

    void pay(Activity activity, PayParams payParams, PayCallback callback);

    String getVersion();
}
