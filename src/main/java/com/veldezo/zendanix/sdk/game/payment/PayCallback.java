/*
 * Carries a payment result code, its data and the Activity back to the host.
 */
package com.veldezo.zendanix.sdk.game.payment;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 宿主的支付回调。code：1 成功，2 失败，3 取消，4 未知，8 支付主体，22 联系客服，50 绑定手机，100 设置支付密码，296 充值九玩币。
 */
public interface PayCallback {

    void onCallback(int code, JSONObject data, Activity activity);
}
