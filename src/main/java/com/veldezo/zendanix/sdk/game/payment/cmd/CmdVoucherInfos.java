/*
 * Pages through a user's coupons at voucher_init_v2, sending input id, core user and session plus
 * paging and filter fields, and reading back the coupons with page and item totals.
 */
package com.veldezo.zendanix.sdk.game.payment.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;

import java.util.ArrayList;

import org.dalrario.pa.bean.VoucherInfo;

public class CmdVoucherInfos
        extends BasePaymentRequest<CmdVoucherInfos.Params, CmdVoucherInfos.Results> {

    @Override
    protected String getUrl() {
        return "https://pay.sdk-service.example/recharge_api_v2/voucher_init_v2";
    }

    @Keep
    public static class Results extends ApiResult {
        public InfoData data;
    }

    @Keep
    public static class Params extends CommonParams {
        @SerializedName("input_id")
        public String inputId;
        @SerializedName("core_user")
        public String coreUser;
        @SerializedName("session_id")
        public String sessionId;
        /**
         * page is sent as a number, while size and amount are strings.
         */
        public int page;
        public String size;
        public String type;
        public String amount;
    }

    public static class InfoData {
        @SerializedName("coupons")
        public ArrayList<VoucherInfo> coupons;
        @SerializedName("total_pages")
        public int totalPages;
        @SerializedName("total_nums")
        public int totalNums;

        /**
         * Prints coupons and totalPages only; totalNums is left out of the text.
         */
        @Override
        public String toString() {
            return "Data{" + "coupons=" + coupons + ", totalPages=" + totalPages + '}';
        }
    }
}
