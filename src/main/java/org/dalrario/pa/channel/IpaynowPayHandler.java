/*
 * Passes the order's app id, order number, name, start time and signature to the IpaynowPlugin
 * SDK, together with the channel from payChannelType. It then maps the SDK's response code onto
 * PayResultCallback.
 */
package org.dalrario.pa.channel;

import android.app.Activity;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;

/**
 * 现在支付的支付宝支付（now_alipay）：以订单的字段调起现在支付 SDK。
 */
public class IpaynowPayHandler extends PayHandler {

    @Override
    protected void handleResults(final Activity activity, final CmdGetOrderId.Results results) {
        IpaynowPlugin.RequestParams params = new IpaynowPlugin.RequestParams();
        params.appId = results.data.appid;
        params.mhtOrderNo = results.data.orderId;
        params.mhtOrderName = results.data.productName;
        params.mhtOrderStartTime = results.data.orderDateTime;
        // The channel is read through the overridable method at call time, so a subclass needs to
        // change nothing else.
        params.payChannelType = payChannelType();
        params.mhtSignature = results.data.sign;
        IpaynowPlugin.pay(activity, params, new IpaynowPlugin.ResultListener() {
            @Override
            public void onResult(String respCode, String respMsg) {
                if (IpaynowPlugin.RESP_SUCCESS.equals(respCode)) {
                    callback.onSuccess();
                } else if (IpaynowPlugin.RESP_CANCEL.equals(respCode)) {
                    callback.onCancel();
                } else {
                    // Codes other than success and cancel are reported as numbers when they parse,
                    // so "12" becomes 12; any other text becomes -1. The SDK's message is passed
                    // through either way.
                    int code;
                    try {
                        code = Integer.parseInt(respCode);
                    } catch (NumberFormatException e) {
                        code = -1;
                    }
                    callback.onFailure(code, respMsg);
                }
            }
        });
    }

    /**
     * 现在支付的支付渠道；此处为支付宝，微信支付覆盖此方法。
     */
    protected String payChannelType() {
        return IpaynowPlugin.PAY_CHANNEL_ALIPAY;
    }
}
