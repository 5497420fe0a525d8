/*
 * Drives one payment from the game's request, through the pay screen, to a callback result and a
 * server-side confirmation of the order. pay() validates the request, converts it into a
 * PaymentInfo and opens PayActivity; the pay screens and WXPayEntryHandler then report back
 * through onPaySuccess, onPayFailure, onPayAborted or onPayUnknown, which forward result codes 1
 * to 4 to the stored PayCallback. checkPayResult asks the server about an order, and if that
 * foreground check is not confirmed, one backup check is posted through the handler 30 seconds
 * later. The activity, params and callback of the latest pay() call are shared by all of these, so
 * a newer pay() replaces them.
 */
package com.veldezo.zendanix.sdk.game.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.base.share.TjUtils;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.game.payment.activity.PayActivity;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdCheckPayResult;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;
import com.veldezo.zendanix.sdk.game.payment.self.DebugLog;
import com.veldezo.zendanix.sdk.game.payment.self.FieldCopier;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;
import com.veldezo.zendanix.sdk.prevent.PreventManager;
import org.dalrario.pa.dialog.RechargeUnavailableDialog;
import org.dalrario.pa.bean.PayWayInfo;
import org.dalrario.pa.bean.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

public class PayManager {
    private static PayManager instance;
    /**
     * Activity from the latest pay(); the callbacks pass it on, and the delayed backup check uses
     * it because its message carries no activity.
     */
    private Activity activity;
    public PayParams payParams;
    public PayCallback callback;
    /**
     * The no-argument Handler binds to the Looper of the thread that first builds PayManager, so
     * backup checks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String orderId = msg.getData().getCharSequence("order_id").toString();
                int money = msg.getData().getInt("money");
                DebugLog.toLogInside("handleMessage orderId = " + orderId + ", money = " + money);
                // Runs as a backup check, so no progress view appears and an unconfirmed result
                // schedules nothing further.
                checkPayResult(activity, orderId, money, true);
            }
        }
    };

    private PayManager() {

    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 执行支付操作
     */
    public void pay(Activity activity, PayParams payParams, PayCallback callback) {
        this.activity = activity;
        this.payParams = payParams;
        instance.callback = callback;
        Context applicationContext = activity.getApplicationContext();
        // recharge "1" allows charging, "2" shows an unavailable dialog, and any other value, null
        // included, is treated as not logged in.
        if ("1".equals(this.payParams.recharge)) {
            // Each rejection below reports code 3 through onPayAborted and returns before any pay
            // screen opens.
            if (TextUtils.isEmpty(UserInfoManager.getUserInfo(activity).getCoreUser())) {
                ToastUtil.toast(applicationContext, "用户未登录");
                onPayAborted();
                return;
            }
            boolean isPaymentLimited = PreventManager.checkPaymentLimitForShowTips(activity, this.payParams.requestAmount, false);
            if (isPaymentLimited) {
                DebugLog.toLogInside("checkPaymentLimitForShowTips return ");
                onPayAborted();
                return;
            }
            if (this.payParams.requestAmount <= 0) {
                ToastUtil.toast(applicationContext, "充值金额异常");
                onPayAborted();
                return;
            }
            PaymentInfo payRequest = new PaymentInfo();
            payRequest.setDeviceId(this.payParams.deviceId);
            payRequest.setPackageId(this.payParams.packetId);
            payRequest.setGameId(this.payParams.gameId);
            payRequest.setGameName(this.payParams.gameName);
            payRequest.setRoleName(this.payParams.roleName);
            payRequest.setServerName(this.payParams.serverName);
            payRequest.setServerId(this.payParams.serverId);
            payRequest.setCpOrderId(this.payParams.cpOrderId);
            payRequest.setRequestAmount(this.payParams.requestAmount);
            payRequest.setRatio(this.payParams.ratio);
            payRequest.setCoinName(this.payParams.coinName);
            // The amount is fixed to requestAmount, and the pay screen is told not to offer
            // changing it.
            payRequest.setAmountSelectable(false);
            payRequest.setPayWayInfoList(toPayWayInfos(this.payParams.payWayList));
            PayActivity.startPayActivity(activity, payRequest);
        } else if ("2".equals(this.payParams.recharge)) {
            // No callback is sent on this branch, so the game gets no result.
            new RechargeUnavailableDialog(activity).show();
        } else {
            ToastUtil.toast(applicationContext, "请先登录");
            onPayAborted();
        }
    }

    /**
     * 数据转换
     */
    private List<PayWayInfo> toPayWayInfos(List<PayParams.PayWay> payWayList) {
        List<PayWayInfo> payWayInfos = new ArrayList<>();
        // A null list yields an empty list rather than null.
        if (payWayList != null) {
            for (int i = 0; i < payWayList.size(); i++) {
                PayParams.PayWay payWay = payWayList.get(i);
                PayWayInfo payItem = new PayWayInfo();
                payItem.setPayWayId(payWay.id);
                payItem.setName(payWay.name);
                payItem.setPayType(payWay.code);
                payItem.setTag(payWay.tag);
                payItem.setRank(payWay.rank);
                // The icon file name is built from the pay type code; for example, code "wx" gives
                // "icon_pay_wx.png".
                payItem.setIconName("icon_pay_" + payItem.getPayType() + ".png");
                payWayInfos.add(payItem);
            }
        }
        return payWayInfos;
    }

    /**
     * Sends code 1; the next three methods send 2 (failure), 3 (aborted) and 4 (unknown). Each
     * does nothing when no callback was set, and each passes the stored activity, not the
     * caller's.
     */
    public void onPaySuccess() {
        if (callback != null) {
            callback.onCallback(1, null, activity);
        }
    }

    public void onPayFailure() {
        if (callback != null) {
            callback.onCallback(2, null, activity);
        }
    }

    public void onPayAborted() {
        if (callback != null) {
            callback.onCallback(3, null, activity);
        }
    }

    public void onPayUnknown() {
        if (callback != null) {
            callback.onCallback(4, null, activity);
        }
    }

    /**
     * 检测支付结果是否成功
     */
    public void checkPayResult(Activity activity, String orderId, int money, boolean isBeckUpCheck) {
        DebugLog.toLogInside("requestCheckPayResult  orderId = " + orderId);
        DebugLog.toLogInside("requestCheckPayResult  isBeckUpCheck = " + isBeckUpCheck);
        // An empty or null orderId skips the request. A foreground check then reports unknown and
        // finishes the activity, while a backup check does nothing.
        if (!TextUtils.isEmpty(orderId)) {
            CmdCheckPayResult.Params params = new CmdCheckPayResult.Params();
            FieldCopier.copyFields(CommonParams.create(activity), params);
            params.orderId = orderId;
            final BasePaymentRequest<CmdCheckPayResult.Params, BasePaymentRequest.ApiResult> request = new CmdCheckPayResult();
            // Only the foreground check shows a progress view with a message; the backup check
            // runs silently.
            if (!isBeckUpCheck) {
                request.setShowProgressView(true);
                request.setProgressTips("支付结果查询中...");
            }

            request.request(activity, params, new ResultCallback() {

                @Override
                public void onSuccess(Object result, String cmd) {
                    BasePaymentRequest.ApiResult responseResult = (BasePaymentRequest.ApiResult) result;
                    handleCheckResult(responseResult, cmd);
                }

                public void handleCheckResult(BasePaymentRequest.ApiResult responseResult, final String cmd) {
                    if (!isBeckUpCheck) {
                        // Server code "0" confirms the payment. Any other code is reported as
                        // unknown (4), not failure (2), and leads to one backup check.
                        if ("0".equals(responseResult.code)) {
                            onPaySuccess();
                            activity.finish();
                        } else {
                            // The money for the backup check is read from payParams at this
                            // moment, so it is the amount of the latest pay() call.
                            onPayUnknown();
                            activity.finish();
                            // 当支付校验失败时启动备份校验
                            scheduleBackupCheck(orderId, payParams.requestAmount);
                        }
                    } else {
                        // On a backup result, only a confirmed order reports the money through
                        // TjUtils.thirdPayment; the game callback was already sent by the
                        // foreground check and is not sent again.
                        if ("0".equals(responseResult.code)) {
                            // 上报第三方计费
                            TjUtils.thirdPayment(activity, money);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String cmd, String msg) {
                    // A failed request during a backup check is dropped, so at most one backup
                    // check follows each foreground check.
                    if (!isBeckUpCheck) {
                        onPayUnknown();
                        activity.finish();
                        // 当支付校验失败时启动备份校验
                        scheduleBackupCheck(orderId, payParams.requestAmount);
                    }
                }

            });
        } else {
            if (!isBeckUpCheck) {
                onPayUnknown();
                activity.finish();
            }
        }
    }

    /**
     * 补发支付结果查询指令，30秒后再次查询
     */
    private void scheduleBackupCheck(String orderId, int money) {
        DebugLog.toLogInside("backupCheckResult orderId = " + orderId + ", money = " + money);
        // Sends a what = 1 message carrying order_id and money to the handler after 30000 ms (30
        // s); handleMessage turns it into a backup checkPayResult.
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putCharSequence("order_id", orderId);
        bundle.putInt("money", money);

        message.setData(bundle);
        handler.sendMessageDelayed(message, 30000);
    }

}
