/*
 * Asks the check_order_status endpoint for the state of one order, identified by order_id, and
 * reads back only the common ApiResult.
 */
package com.veldezo.zendanix.sdk.game.payment.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;

public class CmdCheckPayResult extends BasePaymentRequest<CmdCheckPayResult.Params, BasePaymentRequest.ApiResult> {

    @Override
    protected String getUrl() {
        return "https://pay.sdk-service.example/recharge_api_v2/check_order_status";
    }

    @Keep
    public static class Params extends CommonParams {
        @SerializedName("order_id")
        public String orderId;
    }

}
