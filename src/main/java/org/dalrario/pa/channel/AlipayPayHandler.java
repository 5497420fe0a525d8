/*
 * Takes an order created by PayHandler.pay and passes its alipayQuery string to the Alipay SDK on
 * a worker thread. It then maps the returned status onto PayResultCallback. An empty order string
 * fails at once, without starting the thread.
 */
package org.dalrario.pa.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;

import java.util.Map;

/**
 * 支付宝 App 支付（alipay_app2）：以订单的 alipayQuery 调起支付宝 SDK。
 * SDK 的调用会阻塞，因此在子线程中进行，结果回到 UI 线程后再回调。
 */
public class AlipayPayHandler extends PayHandler {

    @Override
    protected void handleResults(final Activity activity, final CmdGetOrderId.Results results) {
        final String orderInfo = results.data.alipayQuery;
        if (TextUtils.isEmpty(orderInfo)) {
            callback.onFailure(-1, "支付宝订单信息错误");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                // The result is posted back to the UI thread, so callback receivers run where they
                // are allowed to touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * resultStatus：9000 成功，6001 用户取消，其它（8000 处理中、4000 失败等）按失败回调。
     */
    private void onPayResult(Map<String, String> result) {
        String resultStatus = result != null ? result.get("resultStatus") : null;
        if ("9000".equals(resultStatus)) {
            callback.onSuccess();
        } else if ("6001".equals(resultStatus)) {
            callback.onCancel();
        } else {
            // Example: status "4000" fails with code 4000; a missing status makes parseInt throw
            // on null, so the code becomes -1.
            int code;
            try {
                code = Integer.parseInt(resultStatus);
            } catch (NumberFormatException e) {
                code = -1;
            }
            String memo = result != null ? result.get("memo") : null;
            // The SDK's memo is passed on when it is present; otherwise a fixed message is used.
            callback.onFailure(code, TextUtils.isEmpty(memo) ? "支付宝支付失败" : memo);
        }
    }
}
