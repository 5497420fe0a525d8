/*
 * Payment runs in a fixed order: onCreate starts the pay-way request in initData, and whatever the
 * reply, initPayInfo fills the order fields before showPayView builds the dialog. initPayInfo must
 * come first, because the dialog reads payWayInfoList and the order built from the fields it sets.
 * Two orders exist: the payOrder field, which onPayClick completes and hands to OtherActivity or a
 * PayHandler, and a separate copy made only for the dialog. The payHandler field keeps the handler
 * from the last non-coupon click, so onActivityResult can pass it any result this class does not
 * settle. Request code 1 links the password screen launch to its result handling.
 */
package com.veldezo.zendanix.sdk.game.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.veldezo.zendanix.sdk.base.activity.BaseActivity;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.base.share.TjUtils;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.game.payment.PayChannelFactory;
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.LastPayWayStorage;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdCheckPayWays;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.FieldCopier;
import com.veldezo.zendanix.sdk.game.payment.self.DebugLog;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.dalrario.pa.bean.PayWayInfo;
import org.dalrario.pa.bean.PaymentInfo;
import org.dalrario.pa.callback.OnPayClickListener;
import org.dalrario.pa.callback.PayResultCallback;
import org.dalrario.pa.deduction.PaymentDialogView;
import org.dalrario.pa.channel.PayHandler;

/**
 * Payment screen. It loads pay ways from the server, shows PaymentDialogView, and sends the chosen
 * way either to the password check screen or to a PayHandler. Each exit reports success, cancel or
 * failure to PayManager.
 */
public class PayActivity extends BaseActivity implements OnPayClickListener {

    /**
     * Read again from the "payment_info" extra each time initPayInfo runs; startPayActivity puts
     * it under that key.
     */
    private PaymentInfo paymentInfo;// 支付参数
    /**
     * Holds the server's pay ways when the request returns code "0" with data, otherwise the list
     * carried inside paymentInfo.
     */
    private List<PayWayInfo> payWayInfoList;
    private Context context;
    // payOrder基本订单信息：用户Id，DeviceId，packetId，gameId，serverId，cpOrderId，ratio，coinName，serverName
    private PayOrder payOrder;
    private String deviceId;
    private int packetId;
    private String cpOrderId;
    private int ratio;
    private String coinName;
    private boolean isAmountSelectable;
    private String gameName;
    private String roleName;
    private String serverName;
    /**
     * Keeps its previous value, 0 at first, when the server id string does not parse as an int.
     */
    private int serverId;
    private int gameId;
    private int requestAmount;// 请求金额
    /**
     * Handler from the last non-coupon pay click, kept so onActivityResult can forward results to
     * it; null until such a click.
     */
    private PayHandler payHandler;

    /**
     * Stores paymentInfo under "payment_info", the key initPayInfo reads back with
     * getSerializableExtra.
     */
    public static void startPayActivity(Activity context, PaymentInfo paymentInfo) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("payment_info", paymentInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Orientation follows PayManager's isLandscapeMode, with the sensor variants allowing
        // either side of that orientation; any exception while reading it, such as from a null
        // payParams, is printed and the requested orientation is left unchanged.
        try {
            // 根据获取的横竖屏来设置当前界面是横屏还是竖屏
            if (PayManager.getInstance().payParams.isLandscapeMode) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Nothing is shown until the pay-way request ends; initData reaches showPayView on success
        // and on failure alike.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        CmdCheckPayWays.Params params = new CmdCheckPayWays.Params();
        // Copies the shared request fields from CommonParams into this params object, then adds
        // coreUser on top.
        FieldCopier.copyFields(CommonParams.create(context), params);
        params.coreUser = UserInfoManager.getUserInfo(context).getCoreUser();

        BasePaymentRequest<CmdCheckPayWays.Params, CmdCheckPayWays.Results>
                cmdPayWays = new CmdCheckPayWays();
        cmdPayWays.setShowProgressView(true);
        cmdPayWays.setProgressTips("加载中...");
        cmdPayWays.request(
                context,
                params,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result, String passthrough) {
                        handleResults((CmdCheckPayWays.Results) result, passthrough);
                    }

                    public void handleResults(
                            CmdCheckPayWays.Results results, String passthrough) {
                        // Only code "0" with a data block counts as success; any other reply falls
                        // back to the pay ways packed in PaymentInfo, the same as a network
                        // failure.
                        if ("0".equals(results.code) && results.data != null) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("subject_id", results.data.subject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Passes the server subject under "subject_id" to the game callback
                            // with code 8 before the dialog opens; if the put throws, the object
                            // is sent empty.
                            PayManager.getInstance()
                                    .callback.onCallback(8, data, PayActivity.this);

                            // A null payways list converts to an empty list rather than null, so
                            // the PaymentInfo list is not used on this path.
                            initPayInfo(convertPayWays(results.data.payways));
                        } else {
                            initPayInfo(null);
                        }
                        // Must follow initPayInfo, since the dialog is built from the fields and
                        // list it sets.
                        showPayView();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, String passthrough) {
                        initPayInfo(null);
                        showPayView();
                    }
                });
    }

    /**
     * 将服务器返回的支付方式转换为 PayWayInfo 列表
     */
    private List<PayWayInfo> convertPayWays(List<CmdCheckPayWays.Payways> payways) {
        // Always returns a non-null list in the server's order, empty when payways is null.
        List<PayWayInfo> payWayInfos = new ArrayList<>();

        if (payways != null) {
            for (int i = 0; i < payways.size(); i++) {
                CmdCheckPayWays.Payways payway = payways.get(i);

                PayWayInfo payWayInfo = new PayWayInfo();
                payWayInfo.setPayWayId(payway.id);
                payWayInfo.setName(payway.name);
                payWayInfo.setPayType(payway.code);
                payWayInfo.setTag(payway.tag);
                payWayInfo.setRank(payway.rank);
                // The icon file name comes from the pay type code; for example code "abc" gives
                // "icon_pay_abc.png".
                payWayInfo.setIconName("icon_pay_" + payWayInfo.getPayType() + ".png");

                payWayInfos.add(payWayInfo);
            }
        }

        return payWayInfos;
    }

    /**
     * 初始化数据 payOrder基本订单信息：用户Id，DeviceId，packetId，gameId，serverId，cpOrderId，ratio，coinName，serverName
     */
    private void initPayInfo(List<PayWayInfo> payways) {
        Intent intent = getIntent();
        // Without an intent the fields keep their defaults, and payOrder below is built from
        // those.
        if(intent != null) {
            paymentInfo = (PaymentInfo) intent.getSerializableExtra("payment_info");
            deviceId = paymentInfo.getDeviceId();
            packetId = paymentInfo.getPackageId();
            gameId = paymentInfo.getGameId();
            cpOrderId = paymentInfo.getCpOrderId();
            ratio = paymentInfo.getRatio();
            coinName = paymentInfo.getCoinName();
            requestAmount = paymentInfo.getRequestAmount();
            isAmountSelectable = paymentInfo.isAmountSelectable();
            gameName = paymentInfo.getGameName();
            // A null list, passed on request failure or a non-zero code, selects the list shipped
            // in PaymentInfo.
            if (payways == null) {
                payWayInfoList = paymentInfo.getPayWayInfoList();
            } else {
                payWayInfoList = payways;
            }
            roleName = paymentInfo.getRoleName();
            serverName = paymentInfo.getServerName();

            // serverId arrives as a string; a non-numeric value is printed and serverId keeps its
            // previous value.
            try {
                serverId = Integer.parseInt(paymentInfo.getServerId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // This order carries only identity and game fields; onPayClick later adds pay way, amount
        // and pay id, while total fee, role and session appear only on the dialog copy from
        // buildPayOrder.
        payOrder = new PayOrder();
        payOrder.setUserId(UserInfoManager.getUserInfo(context).getLoginAccount());
        payOrder.setDeviceId(deviceId);
        payOrder.setPacketId("" + packetId);
        payOrder.setGameId("" + gameId);
        payOrder.setGameServerId(serverId);
        payOrder.setCpOrderId(cpOrderId);
        payOrder.setRatio(ratio);
        payOrder.setCoinName(coinName);
        payOrder.setServiceArea(serverName);
    }

    private void showPayView() {
        PaymentDialogView payView =
                new PaymentDialogView(
                        this,
                        payWayInfoList,
                        buildPayOrder(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closing the dialog logs payment_page event 15, reports an abort
                                // to PayManager and finishes the activity.
                                TjUtils.clickEvent(PayActivity.this, "payment_page", 15);
                                PayManager.getInstance().onPayAborted();
                                finish();
                            }
                        });
        // The dialog's pay clicks come back to onPayClick on this activity.
        payView.setOnPayClickListener(this);
        setContentView(payView);

        // Logs payment_page event 14 each time the dialog is shown.
        TjUtils.clickEvent(this, "payment_page", 14);
    }

    /**
     * This is a separate PayOrder for the dialog only. Changes to it do not reach payOrder.
     */
    private PayOrder buildPayOrder() {
        // Beyond the payOrder field's values, adds the total fee from requestAmount, game and role
        // names, the session id and whether the amount may be changed (isAmountSelectable).
        PayOrder payOrder = new PayOrder();
        payOrder.setUserId(UserInfoManager.getUserInfo(context).getLoginAccount());
        payOrder.setDeviceId(deviceId);
        payOrder.setPacketId("" + packetId);
        payOrder.setGameId("" + gameId);
        payOrder.setGameServerId(serverId);
        payOrder.setCpOrderId(cpOrderId);
        payOrder.setRatio(ratio);
        payOrder.setCoinName(coinName);
        payOrder.setTotalFee(requestAmount);
        payOrder.setGameName(gameName);
        payOrder.setRoleName(roleName);
        payOrder.setSessionId(UserInfoManager.getUserInfo(context).getSessionId());
        payOrder.setRevisable(isAmountSelectable);
        payOrder.setServiceArea(serverName);

        return payOrder;
    }

    @Override
    public void onPayClick(
            String payWay,
            float amount,
            String coupon,
            String payWayId,
            CmdGetOrderId.Results results) {
        DebugLog.toLogInside("payWay:" + payWay + ";amount: " + amount + ";ext: " + coupon);

        // The chosen way, amount and id are written into the shared payOrder before either branch,
        // so both OtherActivity and the handlers receive them.
        payOrder.setPayWay(payWay);
        payOrder.setAmount(amount);
        payOrder.setPayId(payWayId);

        // The "daijinquan" way opens OtherActivity with type "authenticate_payment_password"; its
        // result returns to onActivityResult under request code 1.
        if (payWay.equals("daijinquan")) {

            Intent intent = new Intent(context, OtherActivity.class);
            // A null or empty coupon is sent as an empty string, so the "ext" extra is always
            // present.
            if (TextUtils.isEmpty(coupon)) {
                intent.putExtra("ext", "");
            } else {
                intent.putExtra("ext", coupon);
            }
            intent.putExtra("type", "authenticate_payment_password");
            intent.putExtra("payInfo", payOrder);
            startActivityForResult(intent, 1);

        } else {
            // Every outcome notifies PayManager and then finishes the activity.
            PayResultCallback mCallBack =
                    new PayResultCallback() {
                        @Override
                        public void onSuccess() {
                            PayManager.getInstance().onPaySuccess();
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            PayManager.getInstance().onPayAborted();
                            finish();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            PayManager.getInstance().onPayFailure();
                            finish();
                        }
                    };

            // Non-null results mean an order was already fetched, so the handler pays with it;
            // otherwise payOrder goes to the handler's pay call.
            if (results != null) {
                launchWithResults(results, mCallBack);
            } else {
                launchPay(payOrder, mCallBack);
            }
        }
    }

    private void launchWithResults(CmdGetOrderId.Results results, PayResultCallback mCallBack) {
        // The handler is picked by the pay way string; a null from the factory is treated below as
        // an unknown pay way.
        payHandler = PayChannelFactory.createChannel(payOrder.getPayWay());
        if (payHandler != null) {
            payHandler.setActivity(this);
            payHandler.setCallback(mCallBack);
            payHandler.setPayInfo(payOrder);
            // The pay way is saved as the last used one before payment starts, whatever its
            // outcome.
            LastPayWayStorage.saveLastPayWay(this, payOrder.getPayWay());
            payHandler.payWithOrder(this, results);
        } else {
            // An unknown pay way shows a toast and ends through the callback's failure.
            ToastUtil.toast(context, "支付方式错误");
            mCallBack.onFailure(-1, "支付方式错误");
        }
    }

    private void launchPay(PayOrder payOrder, PayResultCallback mCallBack) {
        payHandler = PayChannelFactory.createChannel(payOrder.getPayWay());
        if (payHandler != null) {
            // Unlike launchWithResults, order and callback go in one pay call and the last pay way
            // is not saved here.
            payHandler.pay(this, payOrder, mCallBack);
        } else {
            ToastUtil.toast(context, "支付方式错误");
            mCallBack.onFailure(-1, "支付方式错误");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the superclass handling, back logs payment_page event 16 and reports an abort.
        TjUtils.clickEvent(PayActivity.this, "payment_page", 16);
        PayManager.getInstance().onPayAborted();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 1 with payment_type "wanyoubi" is settled here:
        // extra result 1 means success, and anything else, including a missing extra read as 0,
        // means failure.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if ("wanyoubi"
                    .equals(
                            data.getStringExtra(
                                    "payment_type"))) {// 玩游币支付方式单独处理
                int result = data.getIntExtra("result", 0);
                if (1 == result) {
                    PayManager.getInstance().onPaySuccess();
                } else {
                    PayManager.getInstance().onPayFailure();
                }
                finish();
                return;
            }
        }
        // Every other result, including other request-code-1 replies, goes to the handler from the
        // last non-coupon click, if there is one.
        if (payHandler != null) {
            payHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
