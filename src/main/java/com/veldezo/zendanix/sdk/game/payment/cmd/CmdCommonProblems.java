/*
 * Loads a page of common-problem entries for one class type from the service portal endpoint,
 * reading them back as a list of titled entries.
 */
package com.veldezo.zendanix.sdk.game.payment.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;

import java.util.List;

public class CmdCommonProblems
        extends BasePaymentRequest<CmdCommonProblems.Params, CmdCommonProblems.Results> {

    @Override
    protected String getUrl() {
        return "https://api.sdk-portal.example/service_api_v2/entry/custom/comm_problem";
    }

    @Keep
    public static class Params extends CommonParams {
        @SerializedName("class_type")
        public String classType;
        /**
         * The page number is sent as a string.
         */
        public String page;
    }

    @Keep
    public static class Results extends ApiResult {
        public Data data;
    }

    @Keep
    public static class Data {
        /**
         * The reply key is "list"; only the Java field name differs.
         */
        @SerializedName("list")
        public List<ProblemColumn> commonProblems;
    }

    @Keep
    public static class ProblemColumn {
        /**
         * enable arrives as a string, not a boolean.
         */
        public String enable;
        @SerializedName("class_type")
        public String classType;
        public String title;
        public String name;
        public String content;
    }
}
