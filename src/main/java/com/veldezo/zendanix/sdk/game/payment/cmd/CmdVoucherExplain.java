/*
 * Requests voucher explanation text from voucher_init_v2, the endpoint CmdVoucherInfos and
 * CmdVoucherInit also call; this one reads only a description from the reply.
 */
package com.veldezo.zendanix.sdk.game.payment.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;

public class CmdVoucherExplain
        extends BasePaymentRequest<CmdVoucherExplain.Params, CmdVoucherExplain.Results> {

    @Override
    protected String getUrl() {
        return "https://pay.sdk-service.example/recharge_api_v2/voucher_init_v2";
    }

    @Keep
    public static class Results extends ApiResult {
        public ExplainData data;
    }

    /**
     * Same input id, core user and session fields as CmdVoucherInit sends.
     */
    @Keep
    public static class Params extends CommonParams {
        @SerializedName("input_id")
        public String inputId;
        @SerializedName("core_user")
        public String coreUser;
        @SerializedName("session_id")
        public String sessionId;
    }

    public static class ExplainData {
        /**
         * The explanation text, read from data.desc.
         */
        public String desc;
    }
}
