/*
 * Fetches the pay ways open to a user; PayActivity.initData sends it with the core user and turns
 * each Payways entry into a PayWayInfo.
 */
package com.veldezo.zendanix.sdk.game.payment.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;

import java.util.List;

public class CmdCheckPayWays extends BasePaymentRequest<CmdCheckPayWays.Params, CmdCheckPayWays.Results> {

    @Override
    protected String getUrl() {
        return "https://passport.sdk-service.example/user_log_v2/check_payways";
    }

    @Keep
    public static class Results extends ApiResult {
        public Data data;
    }

    @Keep
    public static class Data {
        /**
         * PayActivity passes this to the game callback under "subject_id".
         */
        public String subject;
        public List<Payways> payways;
    }

    @Keep
    public static class Payways {
        public String id;
        public String name;
        /**
         * Becomes the pay type in PayActivity and also names the pay way's icon file.
         */
        public String code;
        public int tag;
        public int rank;
    }

    @Keep
    public static class Params extends CommonParams {
        @SerializedName("core_user")
        public String coreUser;
    }

}
