/*
 * Reads a voucher summary from voucher_init_v2 using the same input id, core user and session
 * params as CmdVoucherExplain, returning a count and a coin value.
 */
package com.veldezo.zendanix.sdk.game.payment.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;

public class CmdVoucherInit extends BasePaymentRequest<CmdVoucherInit.Params, CmdVoucherInit.Results> {

    @Override
    protected String getUrl() {
        return "https://pay.sdk-service.example/recharge_api_v2/voucher_init_v2";
    }

    @Keep
    public static class Results extends ApiResult {
        public Data data;
    }

    @Keep
    public static class Data {
        /**
         * The reply uses upper-case keys; COUNT arrives as a string while COIN is read as an int.
         */
        @SerializedName("COUNT")
        public String count;
        @SerializedName("COIN")
        public int coin;

    }

    @Keep
    public static class Params extends CommonParams {
        @SerializedName("input_id")
        public String inputId;
        @SerializedName("core_user")
        public String coreUser;
        @SerializedName("session_id")
        public String sessionId;
    }
}
