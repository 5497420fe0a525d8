/*
 * Shows a payment-password dialog and, once the user submits a valid password, asks the server to
 * create the order. initView sizes the window for landscape or portrait, then builds a title bar
 * with a close icon and a form with a password field, a pay button and an underlined link to an
 * explanatory screen. The pay button checks the password, blocks repeat taps, works out the amount
 * still owed after any coupon and platform currency, and sends it with the order parameters
 * through CmdGetOrderId. A success code with data goes to the OnOrderResultListener and closes the
 * dialog, while other outcomes show a toast.
 */
package org.dalrario.pa.paydialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.dialog.BaseDialog;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.base.view.EditLayout;
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.activity.OtherActivity;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;
import com.veldezo.zendanix.sdk.game.payment.self.PaymentUtils;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.dalrario.pa.bean.VoucherInfo;

public class PasswordPayDialog extends BaseDialog implements View.OnClickListener {
    private PayOrder payInfo;
    /**
     * Platform currency applied to this order, in the same units as the order amount: it is
     * subtracted from the price and also sent as platform_currency_num after being multiplied by
     * ten.
     */
    private float platformCurrencyValue;
    /**
     * Coupon chosen for the order, or null when there is none; it changes both the amount owed and
     * which order type CmdGetOrderId is flagged with.
     */
    private VoucherInfo couponInfo;
    private Context context;
    /**
     * Receives the parsed results only when the server returns code "0" with non-null data.
     */
    private OnOrderResultListener orderResultListener;
    private EditLayout passwordLayout;
    private Button payButton;
    private TextView statementLink;
    /**
     * Time in ms of the last pay tap that got past the throttle; it starts at 0, so the first
     * valid tap always passes.
     */
    private long lastPayClickTime;

    public PasswordPayDialog(Context context,PayOrder payInfo, float platformCurrencyValue, VoucherInfo couponInfo, OnOrderResultListener orderResultListener) {
        super(context);
        this.context = context;
        this.payInfo = payInfo;
        this.platformCurrencyValue = platformCurrencyValue;
        this.couponInfo = couponInfo;
        this.orderResultListener = orderResultListener;
    }

    @Override
    protected void initView() {
        // The hardware-acceleration flag has to be set on the window before the content view is
        // set, so it comes first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        ViewGroup.LayoutParams layoutParams;
        // Landscape gives a wide 490x270 dp box and portrait a tall 320x470 dp one; the form below
        // also changes its height on this same flag.
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            layoutParams = new ViewGroup.LayoutParams(DrawableUtils.getDip(context, 490), DrawableUtils.getDip(context, 270));
        } else {
            layoutParams = new ViewGroup.LayoutParams(DrawableUtils.getDip(context, 320), DrawableUtils.getDip(context, 470));
        }
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setBackground(DrawableUtils.draw(context, 0xfff2f2f2, 10));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout, layoutParams);
        buildTitleBar(rootLayout); //设置标题栏
        // The form is added after the title bar, so the vertical root stacks it underneath.
        buildPasswordForm(rootLayout);
    }

    /**
     * Adds a 40 dp bar with a title that fills the bar and a close icon pinned to the right edge
     * on top of it. Tapping the icon dismisses the dialog without creating an order or calling the
     * listener.
     */
    private void buildTitleBar(LinearLayout linearLayout) {
        RelativeLayout titleLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 40));
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setBackground(DrawableUtils.draw(context, SdkThemeColors.getViewBgColor(), 10, 10, 0, 0));
        linearLayout.addView(titleLayout, titleLayoutParams);
        TextView titleView = new TextView(context);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("验证星游平台支付密码");
        titleView.setTextSize(18); //sp
        titleView.setTextColor(Color.WHITE);
        titleLayout.addView(titleView, titleViewParams);
        ImageView closeIcon = new ImageView(context);
        closeIcon.setImageDrawable(DrawableUtils.getBitmapDrawable("close_4.png"));
        // A 30 dp touch box with 8 dp padding on every side leaves 14 dp for the icon, so a small
        // icon still has a larger tap area.
        RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 30), DrawableUtils.getDip(context, 30));
        closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeIconParams.setMargins(0, 0, DrawableUtils.getDip(context, 12), 0);
        closeIcon.setPadding(DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8),
                DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8));
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleLayout.addView(closeIcon, closeIconParams);
    }

    /**
     * Builds the prompt, password field, pay button and explanatory link as one vertical column
     * centred horizontally. The prompt and the link both have zero height with weight 1, so they
     * split whatever height the fixed 30 dp field and the 26 dp button with its 24 dp margin leave
     * over.
     */
    private void buildPasswordForm(LinearLayout linearLayout) {
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams layoutParams;
        // In landscape the form fills the rest of the dialog, and in portrait it is fixed at 232
        // dp; in both cases it gets a 40 dp top margin.
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 232));
        }
        layoutParams.setMargins(0, DrawableUtils.getDip(context, 40), 0, 0);
        linearLayout.addView(contentLayout, layoutParams);
        TextView promptText = new TextView(context);
        LinearLayout.LayoutParams promptTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        promptText.setPadding(0, DrawableUtils.getDip(context, 20), 0, 0);
        promptText.setText("请输入星游平台支付密码");
        promptText.setTextSize(14); //sp
        promptText.setTextColor(0xFF333333);
        promptText.setGravity(Gravity.CENTER);
        contentLayout.addView(promptText, promptTextParams);

        passwordLayout = new EditLayout(context, "password.png", DrawableUtils.getDip(context, 18));
        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(DrawableUtils.getDip(context, 240),
                DrawableUtils.getDip(context, 30));
        passwordLayout.getEditText().setHint("请输入6-20位的支付密码");
        passwordLayout.getEditText().setHintTextColor(0xFFBFBFBF);
        passwordLayout.getEditText().setTextColor(0xFF646464);
        passwordLayout.getEditText().setTextSize(12); //sp
        // Combining the text class with the password variation makes the field mask what is typed.
        passwordLayout.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_CLASS_TEXT);
        passwordLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        contentLayout.addView(passwordLayout, editLayoutParams);

        payButton = new Button(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(DrawableUtils.getDip(context, 240),
                DrawableUtils.getDip(context, 26));
        buttonLayoutParams.setMargins(0, DrawableUtils.getDip(context, 24), 0, 0);
        payButton.setPadding(0, 0, 0, 0);
        payButton.setBackground(DrawableUtils.draw(getContext(), SdkThemeColors.getViewBgColor(), 4));
        payButton.setText("确认支付");
        payButton.setTextSize(12); //sp
        payButton.setTextColor(Color.WHITE);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty, allowed characters, then the 3 s throttle. A failure
                // at any step shows a toast and sends nothing.
                final String password = passwordLayout.getEditText().getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.toast(context, "密码不能为空");
                    return;
                }

                // Every character of the password must be a letter, a digit or one of the listed
                // ASCII symbols; a space, for example, makes matches() return false and stops the
                // payment.
                if (!password.matches("[A-Za-z0-9`~\\!@#$%^&*()_\\-+=\\{\\}\\|\\[\\]\\\\\\:]+")) {
                    ToastUtil.toast(context, "密码不能包含英文半角` ~ ! @ # $ % ^ & * ( ) _ + - = { } | [ ] \\ : …以外的符号");
                    return;
                }

                // The throttle runs after validation, so rejected passwords do not start the 3 s
                // window. Example: a tap accepted at t=0 blocks a tap at 2000 ms, while a tap at
                // 3500 ms passes and becomes the new reference; a blocked tap does not move the
                // reference.
                long time = System.currentTimeMillis();
                if (time - lastPayClickTime > 3000) {
                    lastPayClickTime = time;
                } else {
                    ToastUtil.toast(context, "请勿频繁支付");
                    return;
                }

                JSONObject jsonObject = null;
                try {
                    // The token argument of fillOrderParams is filled from payParams.pyVersion.
                    String token = PayManager.getInstance().payParams.pyVersion;
                    String payAmount = null;
                    // For pay ids "64" and "59" the full order amount is sent unchanged, with no
                    // coupon or platform-currency deduction.
                    if ("64".equals(payInfo.getPayId())) {
                        payAmount = payInfo.getAmount() + "";
                    } else if ("59".equals(payInfo.getPayId())) {
                        payAmount = payInfo.getAmount() + "";
                    } else {
                        // Other pay ids send the amount owed: the price minus the coupon amount,
                        // minus the platform currency when it is positive. Example: 30.0 - 5.0 -
                        // 2.5 = 22.5, which is sent as "22.50".
                        float amount = payInfo.getAmount();
                        if (couponInfo != null) {
                            amount -= couponInfo.getAmount();
                        }

                        if (platformCurrencyValue > 0) {
                            amount = amount - platformCurrencyValue;
                        }
                        // new BigDecimal on a float keeps the float's binary error: 19.9f becomes
                        // 19.899999618..., and rounding HALF_UP to two places is what turns it
                        // into "19.90".
                        payAmount = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    }
                    jsonObject = PaymentUtils.fillOrderParams(context, PayManager.getInstance().payParams.orderBaseData,
                            UserInfoManager.getUserInfo(context).getCoreUser(),
                            payInfo.getPayId(),
                            token,
                            UserInfoManager.getCpOpenId(context),
                            payAmount,
                            payInfo.getCpOrderId(),
                            payInfo.getGameServerId() + "",
                            PayManager.getInstance().payParams.productId,
                            PayManager.getInstance().payParams.productName);
                    // Four fields are added on top of the common order parameters: the raw
                    // password, coupon_sn (an empty string when there is no coupon), the platform
                    // currency as an int, and the original price before any deduction.
                    jsonObject.put("wjy_pwd", password);
                    jsonObject.put("coupon_sn", couponInfo != null ? couponInfo.couponSn : ""); //代金券id
                    // The cast truncates toward zero after scaling by ten, so 2.5 becomes 25.
                    jsonObject.put("platform_currency_num", (int) (platformCurrencyValue * 10)); //平台币数量
                    jsonObject.put("order_amount", payInfo.getAmount()); //商品原价格
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                String params = jsonObject.toString();
                final CmdGetOrderId cmd = new CmdGetOrderId();
                // Only one of the two order-type setters is called: coupon order when a coupon is
                // present, otherwise common order.
                if (couponInfo != null) {
                    cmd.setCouponOrder(true);
                } else {
                    cmd.setCommonOrder(true);
                }
                cmd.setShowProgressView(true);
                cmd.setProgressTips("加载中...");
                cmd.request(context, params, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String content, String passthrough) {
                        // A null parse result is ignored, which leaves the dialog open with no
                        // message.
                        CmdGetOrderId.Results results = cmd.parseResults(content);
                        if (results != null) {
                            if ("0".equals(results.code) && results.data != null) {

                                // The listener runs before dismiss, so it gets the results while
                                // the dialog is still showing.
                                orderResultListener.onResult(results);
                                dismiss();

                            } else {
                                // A non-zero code, or code "0" without data, shows the server
                                // message and keeps the dialog open for another try.
                                ToastUtil.toast(getContext(), results.message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, String passthrough) {
                        // Request failures only show a toast, and the dialog stays open.
                        ToastUtil.toast(getContext(), errorMessage);
                    }
                });
            }
        });
        contentLayout.addView(payButton, buttonLayoutParams);

        statementLink = new TextView(context);
        LinearLayout.LayoutParams statementLinkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        statementLinkParams.setMargins(0, DrawableUtils.getDip(context, 10), 0, 0);
        statementLink.setText(Html.fromHtml("<u>什么是星游平台支付密码</u>"));
        statementLink.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        statementLink.setTextSize(10); //sp
        statementLink.setTextColor(SdkThemeColors.getTextColor());
        // The dialog itself handles the link's clicks, in onClick below.
        statementLink.setOnClickListener(this);
        contentLayout.addView(statementLink, statementLinkParams);
    }

    /**
     * Only the statement link is routed here; clicks from any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == statementLink) {
            Intent intent = new Intent(context, OtherActivity.class);
            intent.putExtra("type", "statement_of_paymentview");
            // FLAG_ACTIVITY_NEW_TASK is needed because context may be something other than an
            // Activity, and Android requires this flag to start an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The body is empty and does not call super, so the back key does nothing. Within this class,
     * the dialog is dismissed only by the close icon or by a successful order.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Implemented by the caller to take the created order. It is called at most once per
     * successful request, on the path that then dismisses the dialog.
     */
    public interface OnOrderResultListener {
        void onResult(CmdGetOrderId.Results results);
    }
}
