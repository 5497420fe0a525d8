/*
 * Base of the payment channels. pay builds the order parameters from PayManager's current
 * PayParams, the user and the PayOrder, and requests an order from the server. On a good reply it
 * remembers the pay way and hands the reply to the subclass's handleResults. payWithOrder skips
 * the request and goes straight to handleResults with an order obtained elsewhere. Subclasses
 * report through the callback field, so it must be set, by pay or setCallback, before
 * handleResults runs.
 */
package org.dalrario.pa.channel;

import android.app.Activity;
import android.content.Intent;

import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.game.payment.LastPayWayStorage;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.PayParams;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;
import com.veldezo.zendanix.sdk.game.payment.self.PaymentUtils;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;

import org.dalrario.pa.callback.PayResultCallback;
import org.json.JSONObject;

/**
 * 支付渠道的基类：先获取订单（或使用已获取的订单），再由子类在 handleResults 中拉起渠道支付。
 */
public abstract class PayHandler {
    protected Activity activity;
    protected PayResultCallback callback;
    protected PayOrder payInfo;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PayResultCallback callback) {
        this.callback = callback;
    }

    public void setPayInfo(PayOrder payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * 以支付方式的 id 下单，下单成功后记下这次的支付方式并拉起渠道支付，失败时回调 onFailure。
     */
    public void pay(final Activity activity, PayOrder payInfo, PayResultCallback callback) {
        this.activity = activity;
        this.payInfo = payInfo;
        this.callback = callback;
        PayParams payParams = PayManager.getInstance().payParams;
        // A missing orderBaseData is replaced by an empty object, so fillOrderParams always gets a
        // base; the amount and server id are passed as strings.
        JSONObject orderParams = PaymentUtils.fillOrderParams(activity,
                payParams.orderBaseData != null ? payParams.orderBaseData : new JSONObject(),
                UserInfoManager.getUserInfo(activity).getCoreUser(), payInfo.getPayId(), payParams.pyVersion,
                UserInfoManager.getCpOpenId(activity), payInfo.getAmount() + "", payInfo.getCpOrderId(),
                payInfo.getGameServerId() + "", payParams.productId, payParams.productName);
        final CmdGetOrderId cmdGetOrderId = new CmdGetOrderId();
        cmdGetOrderId.setShowProgressView(true);
        cmdGetOrderId.setProgressTips("支付中...");
        // The reply handlers read the callback field when the reply arrives, so the value set last
        // is the one that gets called.
        cmdGetOrderId.request(activity, orderParams.toString(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String content, String passthrough) {
                CmdGetOrderId.Results results = cmdGetOrderId.parseResults(content);
                // Success needs both code "0" and a data block; any other reply fails with code -1
                // and the server's message.
                if ("0".equals(results.code) && results.data != null) {
                    // The pay way is stored only after the order exists, so a failed order leaves
                    // the remembered choice unchanged.
                    LastPayWayStorage.saveLastPayWay(activity, payInfo.getPayWay());
                    handleResults(activity, results);
                } else {
                    PayHandler.this.callback.onFailure(-1, results.message);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, String passthrough) {
                // Network and request errors pass their own code and message through unchanged.
                PayHandler.this.callback.onFailure(errorCode, errorMessage);
            }
        });
    }

    /**
     * 订单已经获取（例如九玩币部分抵扣后），直接拉起渠道支付。
     */
    public void payWithOrder(Activity activity, CmdGetOrderId.Results results) {
        // Only the activity is replaced; callback and payInfo keep whatever was set earlier.
        this.activity = activity;
        handleResults(activity, results);
    }

    /**
     * Does nothing by default; channels that start another activity for a result can override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected abstract void handleResults(Activity activity, CmdGetOrderId.Results results);
}
