/*
 * Requests an order id from one of three recharge endpoints and parses the reply by hand into
 * Results. Callers set commonOrder or couponOrder before the request, since getUrl reads them to
 * pick the endpoint. The type parameters are plain strings, so parseResults maps the snake_case
 * reply keys with org.json rather than through SerializedName.
 */
package com.veldezo.zendanix.sdk.game.payment.cmd;

import android.support.annotation.Keep;

import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;

import org.json.JSONObject;

public class CmdGetOrderId extends BasePaymentRequest<String, String> {

    private boolean commonOrder;
    private boolean couponOrder;

    public void setCommonOrder(boolean commonOrder) {
        this.commonOrder = commonOrder;
    }

    public void setCouponOrder(boolean couponOrder) {
        this.couponOrder = couponOrder;
    }

    @Override
    protected String getUrl() {
        // commonOrder is checked first and wins over couponOrder; with both false the plain
        // get_order_id endpoint is used.
        if (commonOrder) {
            return "https://pay.sdk-service.example/recharge_api_v2/get_com_order_id";
        } else if (couponOrder) {
            return "https://pay.sdk-service.example/recharge_api_v2/get_coupon_order_id";
        } else {
            return "https://pay.sdk-service.example/recharge_api_v2/get_order_id";
        }
    }

    @Keep
    public static class Results extends ApiResult {
        public Data data;
    }

    @Keep
    public static class Data {
        /**
         * parseResults fills every field here; keys absent from the reply become empty strings,
         * and resultCoin becomes 0.
         */
        public String checkMsg;
        public String orderId;
        public String uri;

        public String merchantId;
        public String tn;
        public String sign;

        public String appid;
        public String orderDateTime;
        public String productName;
        public String cusid;
        public String url;
        public String reqsn;
        public String receiveUrl;
        public String trxstatus;
        public String trxid;
        public String retcode;
        public String userId;

        public String signSrc;

        public String alipayQuery;

        public int resultCoin;
    }

    /**
     * Returns true whichever of the three endpoints getUrl picks.
     */
    @Override
    protected boolean needDecrypt() {
        return true;
    }

    /**
     * Missing keys become empty strings through optString and 0 through optInt, so the fields are
     * non-null once data is set; for example {"code":"0","data":{"order_id":"A1"}} gives orderId
     * "A1", tn "" and resultCoin 0.
     */
    public Results parseResults(String json) {

        Results results = new Results();
        // Malformed JSON is printed, and a Results with null code, message and data is returned
        // instead of throwing.
        try {
            JSONObject object = new JSONObject(json);
            results.code = object.optString("code");
            results.message = object.optString("message");
            // A missing or non-object data value leaves results.data null.
            JSONObject dataObj = object.optJSONObject("data");

            if (dataObj != null) {
                Data data = new Data();
                data.checkMsg = dataObj.optString("check_msg");
                data.orderId = dataObj.optString("order_id");
                data.uri = dataObj.optString("uri");
                data.merchantId = dataObj.optString("merchant_id");
                data.tn = dataObj.optString("tn");
                data.sign = dataObj.optString("sign");
                data.appid = dataObj.optString("appid");
                data.cusid = dataObj.optString("cusid");
                data.url = dataObj.optString("url");
                data.reqsn = dataObj.optString("reqsn");
                data.trxid = dataObj.optString("trxid");
                data.trxstatus = dataObj.optString("trxstatus");
                data.retcode = dataObj.optString("retcode");
                data.userId = dataObj.optString("user_id");
                data.orderDateTime = dataObj.optString("order_date_time");
                data.receiveUrl = dataObj.optString("receive_url");
                data.productName = dataObj.optString("product_name");
                data.signSrc = dataObj.optString("sign_src");

                // The coin value uses the upper-case key RESULT_COIN, unlike the snake_case keys
                // above.
                data.resultCoin = dataObj.optInt("RESULT_COIN");

                data.alipayQuery = dataObj.optString("alipay_query");

                results.data = data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }
}
