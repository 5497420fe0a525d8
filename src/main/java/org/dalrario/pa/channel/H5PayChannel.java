/*
 * Turns an order response into an H5 payment page. When the response has a non-empty uri, it
 * starts H5PayActivity with that URL, the pay type from payType(), the order id and a portrait
 * flag, then finishes the calling activity.
 */
package org.dalrario.pa.channel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.activity.H5PayActivity;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;

public class H5PayChannel extends PayHandler {
    @Override
    protected void handleResults(final Activity activity, final CmdGetOrderId.Results results) {
        // A null or empty uri does nothing: no page opens, the current activity stays open and no
        // callback is reported.
        if (!TextUtils.isEmpty(results.data.uri)) {
            Intent intent = new Intent(activity, H5PayActivity.class);
            intent.putExtra("url", results.data.uri);
            intent.putExtra("pay_type", payType());
            intent.putExtra("order_id", results.data.orderId);
            // Portrait is the inverse of the shared landscape flag, so isLandscapeMode false sends
            // is_portrait true.
            intent.putExtra("is_portrait", !PayManager.getInstance().payParams.isLandscapeMode);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * H5PayActivity 按此 pay_type 处理页面；微信 H5 支付为 "wechat_h5"，其它 H5 渠道覆盖此方法。
     */
    protected String payType() {
        return "wechat_h5";
    }
}
