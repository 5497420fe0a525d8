/*
 * Fills a WeChat PayReq from the fields of the order data and sends it. This class reports only
 * the two failures it can detect itself: WeChat not installed and the request not being sent.
 */
package org.dalrario.pa.channel;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;

/**
 * 微信 App 支付（hj_wx_pay）：通过微信 SDK 发起支付请求。
 * 支付结果由微信回到 WXPayEntryHandler，再由它通知 PayManager，因此这里不回调成功。
 */
public class HjWxPayHandler extends PayHandler {

    @Override
    protected void handleResults(final Activity activity, final CmdGetOrderId.Results results) {
        CmdGetOrderId.Data data = results.data;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, data.appid);
        if (!api.isWXAppInstalled()) {
            callback.onFailure(-1, "未安装微信");
            return;
        }
        // Registration happens after the install check, so nothing is registered when WeChat is
        // absent.
        api.registerApp(data.appid);
        PayReq req = new PayReq();
        req.appId = data.appid;
        req.partnerId = data.merchantId;
        req.prepayId = data.tn;
        req.nonceStr = data.reqsn;
        req.timeStamp = data.orderDateTime;
        // The package value is fixed; every other request field is copied unchanged from the order
        // data.
        req.packageValue = "Sign=WXPay";
        req.sign = data.sign;
        req.extData = data.orderId;
        if (api.sendReq(req)) {
            // 与 H5 支付一样，拉起微信后关闭当前页面。
            activity.finish();
        } else {
            callback.onFailure(-1, "微信支付启动失败");
        }
    }
}
