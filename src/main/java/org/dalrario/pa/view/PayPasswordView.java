/*
 * Password-confirmation panel for paying a PayOrder: a 40 dip title bar with a close icon, then a
 * body with a password field, a pay button and a help link. Tapping pay validates the password and
 * accepts at most one tap per 3 seconds. It then builds the request JSON with
 * PayUtils.fillPaymentParams from the order and the shared payParams, and sends it through
 * CmdGetOrderId. On response code "0" it stores the last pay way and reports 1 to the
 * PayResultListener. Code P_025 only shows the server message, and other codes report 0.
 * setPayResult must be called before a response arrives, and setActivity before the help link is
 * tapped.
 */
package org.dalrario.pa.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.bean.UserInfo;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.base.share.ViewCloseCallback;
import com.veldezo.zendanix.sdk.base.view.EditLayout;
import com.veldezo.zendanix.sdk.game.payment.LastPayWayStorage;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.activity.OtherActivity;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtil;
import com.veldezo.zendanix.sdk.game.payment.self.PayUtils;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay-password form with a title bar, close icon, password field, pay button and help link. An
 * empty voucherOrderId sends a plain order request; a non-empty one also sends it as voucher_order_id.
 */
public class PayPasswordView extends RelativeLayout implements View.OnClickListener {
    
    /**
     * Kept as a field so onClick can tell a help-link tap apart by reference.
     */
    private TextView paymentHelpLink;
    
    /**
     * Time of the last accepted pay tap in milliseconds. It starts at 0, so the first valid tap
     * always passes the 3-second check.
     */
    private long lastPayClickTime;
    
    private PayOrder paymentData;
    
    private ViewCloseCallback closeCallback;
    
    /**
     * Called from the request's success handler without a null check, so it must be set before a
     * response arrives.
     */
    private PayResultListener payResultListener;
    
    /**
     * Only the help link uses it. It is supplied through setActivity, not the constructor.
     */
    private Activity activity;
   
    private EditLayout passwordEdit;
    
    private Button payButton;
    
    /**
     * Null or empty sends request type "59". Any other value sends type "64" and adds
     * voucher_order_id.
     */
    private String voucherOrderId;
    
    public void setPayResult(PayResultListener payResultListener) {
        this.payResultListener = payResultListener;
    }
    
    public void setViewCloseCallback(ViewCloseCallback closeCallback) 
    {
        this.closeCallback = closeCallback;
    }
    
    public PayPasswordView(Context context, PayOrder paymentData, String voucherOrderId) {
        super(context);
        this.paymentData = paymentData;
        this.voucherOrderId = voucherOrderId;
        // The fields must be assigned before init, because the pay button's handler reads
        // paymentData and voucherOrderId.
        init(context);
    }
    
    private void init(Context context) {
        setBackgroundColor(0xffF2F2F2);
        initTitle(context);
        initBody(context);
    }
    
  
    private void initTitle(Context context) {
        
        RelativeLayout titleLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 40));
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setBackgroundColor(SdkThemeColors.getViewBgColor());
        addView(titleLayout, titleLayoutParams);
        
        TextView titleText = new TextView(context);
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText("验证支付密码");
        titleText.setTextSize(18f);
        titleText.setTextColor(Color.WHITE);
        titleLayout.addView(titleText, titleTextParams);
        
        ImageView closeImg = new ImageView(context);
        closeImg.setImageDrawable(DrawableUtil.getBitmapDrawable("close_4.png"));
        RelativeLayout.LayoutParams closeparams = new RelativeLayout.LayoutParams(
                DrawableUtil.getDip(context, 30), DrawableUtil.getDip(context, 30));
        closeparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeparams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeparams.setMargins(0, 0, DrawableUtil.getDip(context, 12), 0);
        // 8 dip padding inside the 30 dip box enlarges the tap area around the icon without
        // enlarging the icon itself.
        closeImg.setPadding(DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8),
                DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8));
        closeImg.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With no close callback set, tapping the icon does nothing.
                if (closeCallback!=null) {
                    closeCallback.onClose();
                }
            }
        });
        titleLayout.addView(closeImg,closeparams);
    }
    
    private void initBody(Context context) {
        LinearLayout bodyLayout = new LinearLayout(context);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        RelativeLayout.LayoutParams params = null;
        // In landscape the body fills the height below the title. In portrait it has a fixed 232
        // dip height.
        if (PayManager.getInstance().payParams.isLandscapeMode) {
             params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        else {
             params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 232));
        }
        params.setMargins(0, DrawableUtil.getDip(context, 40), 0, 0);
        bodyLayout.setBackgroundColor(0xffF2F2F2);
        addView(bodyLayout,params);
       
        TextView passwordTip = new TextView(context);
        LinearLayout.LayoutParams passwordTipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0,1.0F);
        passwordTip.setPadding(0, DrawableUtil.getDip(context, 20), 0, 0);
        passwordTip.setText("请输入支付密码");
        passwordTip.setTextSize(14);
        passwordTip.setTextColor(0xff333333);
        passwordTip.setGravity(Gravity.CENTER);
        bodyLayout.addView(passwordTip, passwordTipParams);
        
        passwordEdit = new EditLayout(context, "password.png",  DrawableUtil.getDip(context, 18));
        LinearLayout.LayoutParams passwordEditParams = new LinearLayout.LayoutParams(
                DrawableUtil.getDip(context, 240), DrawableUtil.getDip(context, 30));
        passwordEdit.getEditText().setHint("输入6-20位数字或字母组成的密码");
        passwordEdit.getEditText().setHintTextColor(0XFFBFBFBF);
        passwordEdit.getEditText().setTextColor(0xff646464);
        passwordEdit.getEditText().setTextSize(12);
        // The password variation masks the typed characters.
        passwordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        bodyLayout.addView(passwordEdit, passwordEditParams);
        
        payButton = new Button(context);
        LinearLayout.LayoutParams payButtonParams = new LinearLayout.LayoutParams(
                DrawableUtil.getDip(context, 240), DrawableUtil.getDip(context, 26));
        payButtonParams.setMargins(0, DrawableUtil.getDip(context, 24), 0, 0);
        payButton.setPadding(0,0,0,0);
        payButton.setBackground(
                DrawableUtil.draw(getContext(), SdkThemeColors.getViewBgColor(), 4));
        payButton.setText("确认支付");
        payButton.setTextSize(12);
        payButton.setTextColor(Color.WHITE);
        payButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                final String password = passwordEdit.getEditText().getText().toString();
                // An empty field only shows a toast and does not start the 3-second window.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.toast(getContext(), "密码不能为空");
                    return;
                }
				// Only ASCII letters, digits and the listed symbols pass. A space, a full-width
				// character or any other symbol fails. For example, "abc123" passes, but "abc 123"
				// fails because of the space.
				if (!password
						.matches("[A-Za-z0-9`~!@#$%^&*()_\\-+={}|\\[\\]\\\\:]+")) {
					ToastUtil
							.toast(getContext(),
									"密码不能包含英文半角` ~ ! @ # $ % ^ & * ( ) _ + - = { } | [ ] \\ : …以外的符号");
					return;
				}
                // ignore repeated taps within 3 seconds
                long currentTimeMillis= System.currentTimeMillis();
                // Example: after an accepted tap at time T, a tap at T+2000 is rejected (2000 is
                // not greater than 3000), and a tap at T+3500 is accepted and becomes the new T.
                // Rejected taps do not move the window.
                if (currentTimeMillis - lastPayClickTime > 3000) {
                    lastPayClickTime = currentTimeMillis;
                    JSONObject requestJson = null;
                    try {
                        // The two requests differ only in the type code, "59" or "64", and the
                        // extra voucher_order_id field.
                        if (TextUtils.isEmpty(voucherOrderId)) {
                            requestJson = PayUtils.fillPaymentParams(context,
                                    PayManager.getInstance().payParams.orderBaseData,
                                    UserInfoManager.getUserInfo(context).getCoreUser(),
                                    "59",
                                    PayManager.getInstance().payParams.pyVersion,
                                    UserInfoManager.getCpOpenId(context),
                                    paymentData.getTotalFee()+"",
                                    paymentData.getCpOrderId(),
                                    paymentData.getGameServerId()+"",
                                    PayManager.getInstance().payParams.productId,
                                    PayManager.getInstance().payParams.productName);
                        }
                        else {
                            requestJson =  PayUtils.fillPaymentParams(context,
                                    PayManager.getInstance().payParams.orderBaseData,
                                    UserInfoManager.getUserInfo(context).getCoreUser(),
                                    "64", 
                                    PayManager.getInstance().payParams.pyVersion,
                                    UserInfoManager.getCpOpenId(context),
                                    paymentData.getTotalFee()+"",
                                    paymentData.getCpOrderId(),
                                    paymentData.getGameServerId()+"",
                                    PayManager.getInstance().payParams.productId,
                                    PayManager.getInstance().payParams.productName);
                            requestJson.put("voucher_order_id", voucherOrderId);
                             
                        }
                        // The typed password is sent as wjy_pwd for both request types.
                        requestJson.put("wjy_pwd", password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String requestParams = requestJson.toString();
                    final CmdGetOrderId cmd = new CmdGetOrderId();
                    // A progress view with the loading tip shows while the request runs.
                    cmd.setShowProgressView(true);
                    cmd.setProgressTips("加载中...");
                    cmd.request(context, requestParams, new ResultCallback<String>() {

                        @Override
                        public void onFailure(int notifyCode, String msg, String extra) {
                            // A request failure only shows its message. The listener is not told,
                            // so the view stays open.
                            ToastUtil.toast(getContext(), msg);
                        }

                        @Override
                        public void onSuccess(String result, String extra) {
                            CmdGetOrderId.Results results = cmd.parseResults(result);
                            // If the response cannot be parsed (null), nothing happens at all.
                            if (results != null) {
                                if (("0").equals(results.code)&&results.data!=null) {
                                    // Without a voucher, the returned resultCoin is written into
                                    // the cached UserInfo via setWybDollars and saved, and the
                                    // last pay way is stored as "wanyoubi". The voucher path only
                                    // stores "daijinquan" and leaves UserInfo unchanged.
                                    if (TextUtils.isEmpty(voucherOrderId)) {
                                        UserInfo userInfo = UserInfoManager.getUserInfo(context);
                                        userInfo.setWybDollars(results.data.resultCoin);
                                        UserInfoManager.setUserInfo(context, userInfo);
                                        LastPayWayStorage.saveLastPayWay(context, "wanyoubi");
                                    }
                                    else {
                                        LastPayWayStorage.saveLastPayWay(context, "daijinquan");
                                    }
                                    payResultListener.onPayResult(1);
                                }
                                else {
                                    // P_025 shows the server message and reports nothing, so the
                                    // user can retry. Any other code, or code "0" with null data,
                                    // reports 0.
                                    if ("P_025".equals(results.code)) {
                                        ToastUtil.toast(getContext(), results.message);
                                    }
                                    else {
                                        payResultListener.onPayResult(0);
                                    }
                                }
                            }
                        }
                    });
                }
                else {
                    ToastUtil.toast(getContext(), "请勿频繁支付");
                }
            }
        });
        bodyLayout.addView(payButton, payButtonParams);
        
        paymentHelpLink = new TextView(context);
        LinearLayout.LayoutParams helpLinkParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0,1.0F);
        helpLinkParams.setMargins(0, DrawableUtil.getDip(context, 10), 0, 0);
        paymentHelpLink.setText(Html.fromHtml("<u>什么是支付密码</u>"));
        paymentHelpLink.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);//居中
        paymentHelpLink.setTextSize(10);
        paymentHelpLink.setTextColor(SdkThemeColors.getTextColor());
        paymentHelpLink.setOnClickListener(this);
        bodyLayout.addView(paymentHelpLink, helpLinkParams);
    }

    
    @Override
    public void onClick(View v) {
        // Only the help link registers this view as its listener. The tap opens OtherActivity with
        // type statement_of_paymentview, using the activity from setActivity.
        if (v == paymentHelpLink) {
            Intent intent = new Intent(activity, OtherActivity.class);
            intent.putExtra("type", "statement_of_paymentview");
            activity.startActivity(intent);
        }
    }
    
    public Button getPayButton () {
        return payButton;
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * resultCode is 1 when the server returns code "0" with data. It is 0 for any other code
     * except P_025, which is never reported.
     */
    public interface PayResultListener{
        void onPayResult(int resultCode);
    }
}
