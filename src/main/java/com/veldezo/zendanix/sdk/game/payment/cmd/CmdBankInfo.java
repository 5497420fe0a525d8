/*
 * Request for the bank_info recharge endpoint that sends bank transfer details for an order and
 * reads back only the common ApiResult.
 */
package com.veldezo.zendanix.sdk.game.payment.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;

public class CmdBankInfo extends BasePaymentRequest<CmdBankInfo.Params, BasePaymentRequest.ApiResult> {

    @Override
    protected String getUrl() {
        return "https://pay.sdk-service.example/recharge_api_v2/bank_info";
    }

    /**
     * Where annotated, SerializedName sets the key Gson uses for each field; amount goes under its
     * own field name.
     */
    @Keep
    public static class Params extends CommonParams {
        @SerializedName("login_account")
        public String loginAccount; // 用户登录名
        public String amount;
        @SerializedName("order_id")
        public String orderId;
        @SerializedName("core_user")
        public String coreUser;
        @SerializedName("role_name")
        public String roleName; // 角色名称
        @SerializedName("bank_user_name")
        public String bankUserName; // 收款人姓名
        @SerializedName("role_service_name")
        public String roleServiceName;
        @SerializedName("role_server_id")
        public String roleServerId; // 服务器id
        @SerializedName("bank_name")
        public String bankName; // 银行名称
    }

}
