/*
 * Sends the device-status JSON string to Urls.DEVICE_REPORT through BasePaymentRequest, with
 * useNewAlgorithm answering true, and turns the reply string into a ReportResult with parseReport.
 */
package com.veldezo.zendanix.sdk.game.device;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;

import org.dalrario.co.core.config.Urls;

/**
 * 上报设备状态。请求体是 CollectPlugin 拼好的 JSON 字符串，响应体原样返回，再由 parseReport 解析。
 */
public class ReportClient extends BasePaymentRequest<String, String> {

    @Override
    protected String getUrl() {
        return Urls.DEVICE_REPORT;
    }

    @Override
    protected boolean useNewAlgorithm() {
        return true;
    }

    /**
     * Returns null when the body cannot be parsed.
     */
    public ReportResult parseReport(String result) {
        try {
            // Gson fills the fields below plus those ApiResult declares; a missing field keeps its
            // default of 0 or null, and an empty body yields null rather than an exception.
            return new Gson().fromJson(result, ReportResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Keep
    public static class ReportResult extends BasePaymentRequest.ApiResult {

        /**
         * 设备状态，交给宿主的回调
         */
        public int status;

        /**
         * The device key echoed from the request.
         */
        public String passthrough;

        /**
         * The request's time echoed back.
         */
        public long time;
    }
}
