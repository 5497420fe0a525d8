/*
 * Builds the bank-transfer form in code: a 40dp title bar with a close icon above a form that
 * shows the order number and amount, two single-line fields and a submit button. All views are
 * created in the constructor, so the activity, order id and PayOrder must be ready at that point.
 * One click listener serves both buttons. Submit checks the trimmed fields, fills
 * CmdBankInfo.Params from the common parameters, the logged-in user and the order, and sends them
 * while a progress view is shown. Closing only notifies the ViewCloseCallback; the view never
 * removes itself.
 */
package org.dalrario.pa.deduction;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.bean.UserInfo;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.base.share.ViewCloseCallback;
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdBankInfo;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;
import com.veldezo.zendanix.sdk.game.payment.self.FieldCopier;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;

import java.text.DecimalFormat;

/**
 * The bank-transfer form (a View that OrderPayDialog puts in its dialog). Once the payer's name
 * and bank are filled in, submit sends them with the order to the server through CmdBankInfo.
 * The close button and a successful submit call the ViewCloseCallback.
 */
public class BankTransferDialog extends LinearLayout implements View.OnClickListener {
    /**
     * Used as the Context for every child view, for the dip conversions and for the toasts.
     */
    private Activity activity;
    private String orderId;
    /**
     * Supplies the amount shown in the form and the amount, role and server values sent on submit.
     */
    private PayOrder payInfo;

    /**
     * Stays null until setViewCloseCallback is called; close() checks for null, so the close
     * button does nothing without it.
     */
    private ViewCloseCallback closeCallback;

    private ImageView closeButton;
    private EditText userNameEdit;
    private EditText bankNameEdit;
    private Button submitButton;

    /**
     * Builds the whole view tree here, and addForm reads payInfo.getAmount(), so payInfo must be
     * non-null when the constructor runs.
     */
    public BankTransferDialog(Activity activity, String orderId, PayOrder payInfo) {
        super(activity);
        this.activity = activity;
        this.orderId = orderId;
        this.payInfo = payInfo;
        init();
    }

    public void setViewCloseCallback(ViewCloseCallback callback) {
        closeCallback = callback;
    }

    /**
     * The layout is vertical, so the title bar added first sits on top and the form fills the
     * space below it.
     */
    private void init() {
        setOrientation(VERTICAL);
        addTitleBar();
        addForm();
    }

    /**
     * 标题栏
     */
    private void addTitleBar() {
        RelativeLayout titleLayout = new RelativeLayout(activity);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setBackground(DrawableUtils.draw(activity, SdkThemeColors.getViewBgColor(), 10, 10, 0, 0));
        // The title bar has a fixed height of 40dp, and the form below takes whatever height is
        // left.
        addView(titleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(activity, 40)));

        TextView title = new TextView(activity);
        title.setGravity(Gravity.CENTER);
        title.setText("填写转账信息");
        title.setTextSize(16);
        title.setTextColor(Color.WHITE);
        titleLayout.addView(title, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        closeButton = new ImageView(activity);
        closeButton.setImageDrawable(DrawableUtils.getBitmapDrawable("close_4.png"));
        // The icon is 30dp square with 8dp padding on every side, which leaves 30 - 16 = 14dp for
        // the image while the whole 30dp stays tappable.
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(DrawableUtils.getDip(activity, 30), DrawableUtils.getDip(activity, 30));
        clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clp.addRule(RelativeLayout.CENTER_VERTICAL);
        clp.setMargins(0, 0, DrawableUtils.getDip(activity, 8), 0);
        closeButton.setPadding(DrawableUtils.getDip(activity, 8), DrawableUtils.getDip(activity, 8), DrawableUtils.getDip(activity, 8), DrawableUtils.getDip(activity, 8));
        // Gives the close icon a fixed label that does not depend on any text it shows.
        closeButton.setContentDescription("bank-transfer-close");
        closeButton.setOnClickListener(this);
        titleLayout.addView(closeButton, clp);
    }

    /**
     * 订单信息、两个输入框和提交按钮
     */
    private void addForm() {
        LinearLayout formLayout = new LinearLayout(activity);
        formLayout.setOrientation(VERTICAL);
        formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DrawableUtils.getDip(activity, 16);
        formLayout.setPadding(padding, DrawableUtils.getDip(activity, 10), padding, DrawableUtils.getDip(activity, 10));
        // Height 0 with weight 1 makes the form take all the height left under the 40dp title bar.
        addView(formLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView orderText = new TextView(activity);
        orderText.setTextSize(12);
        orderText.setTextColor(0xff333333);
        // Always shows two decimals, for example 6 becomes "6.00" and 12.5 becomes "12.50".
        orderText.setText("订单号：" + orderId + "\n订单金额：￥ " + new DecimalFormat("0.00").format(payInfo.getAmount()));
        formLayout.addView(orderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The hint text is the same as the toast that submit shows when this field is left empty.
        userNameEdit = createEditText("请输入付款人姓名");
        userNameEdit.setContentDescription("bank-user-name");
        LinearLayout.LayoutParams userNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(activity, 34));
        userNameParams.setMargins(0, DrawableUtils.getDip(activity, 10), 0, 0);
        formLayout.addView(userNameEdit, userNameParams);

        bankNameEdit = createEditText("请输入付款银行名称");
        bankNameEdit.setContentDescription("bank-name");
        LinearLayout.LayoutParams bankNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(activity, 34));
        bankNameParams.setMargins(0, DrawableUtils.getDip(activity, 10), 0, 0);
        formLayout.addView(bankNameEdit, bankNameParams);

        submitButton = new Button(activity);
        submitButton.setPadding(0, 0, 0, 0);
        submitButton.setBackground(DrawableUtils.draw(activity, SdkThemeColors.getViewBgColor(), 4));
        submitButton.setText("提交");
        submitButton.setTextSize(14);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setContentDescription("bank-transfer-submit");
        submitButton.setOnClickListener(this);
        LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(activity, 34));
        submitParams.setMargins(0, DrawableUtils.getDip(activity, 14), 0, 0);
        formLayout.addView(submitButton, submitParams);
    }

    /**
     * Shared style for both fields: single-line plain text on a light rounded background, 8dp
     * horizontal padding and 12sp text.
     */
    private EditText createEditText(String hint) {
        EditText editText = new EditText(activity);
        editText.setBackground(DrawableUtils.draw(activity, 0xfff2f2f2, 4));
        editText.setPadding(DrawableUtils.getDip(activity, 8), 0, DrawableUtils.getDip(activity, 8), 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setHint(hint);
        editText.setHintTextColor(0xffbfbfbf);
        editText.setTextColor(0xff646464);
        editText.setTextSize(12);
        return editText;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by identity with the two buttons; any other view is
        // ignored.
        if (v == closeButton) {
            close();
        } else if (v == submitButton) {
            submit();
        }
    }

    /**
     * Only notifies the owner. Removing or dismissing the view is left to whoever set the
     * callback.
     */
    private void close() {
        if (closeCallback != null) {
            closeCallback.onClose();
        }
    }

    /**
     * Both fields are required; with one empty only a toast is shown and nothing is sent.
     */
    private void submit() {
        // Trimming means a field holding only spaces counts as empty. The name is checked first,
        // so with both fields empty only the name toast appears.
        String bankUserName = userNameEdit.getText().toString().trim();
        String bankName = bankNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(bankUserName)) {
            ToastUtil.toast(activity, "请输入付款人姓名");
            return;
        }
        if (TextUtils.isEmpty(bankName)) {
            ToastUtil.toast(activity, "请输入付款银行名称");
            return;
        }

        UserInfo userInfo = UserInfoManager.getUserInfo(activity);
        CmdBankInfo.Params params = new CmdBankInfo.Params();
        // The order-specific fields are assigned after this copy, so their values are the ones
        // sent even if the common parameters have fields with the same names.
        FieldCopier.copyFields(CommonParams.create(activity), params);
        params.orderId = orderId;
        // String concatenation gives the plain String.valueOf form of the amount, not the
        // two-decimal text shown on screen.
        params.amount = payInfo.getAmount() + "";
        params.coreUser = userInfo.getCoreUser();
        params.loginAccount = userInfo.getLoginAccount();
        params.roleName = payInfo.getRoleName();
        params.roleServiceName = payInfo.getServiceArea();
        params.roleServerId = payInfo.getGameServerId() + "";
        params.bankUserName = bankUserName;
        params.bankName = bankName;

        CmdBankInfo cmdBankInfo = new CmdBankInfo();
        // A progress view showing "提交中..." covers the form while the request runs.
        cmdBankInfo.setShowProgressView(true);
        cmdBankInfo.setProgressTips("提交中...");
        cmdBankInfo.request(activity, params, new ResultCallback<BasePaymentRequest.ApiResult>() {
            @Override
            public void onSuccess(BasePaymentRequest.ApiResult result, String passthrough) {
                // The server's message is shown for every reply that reaches onSuccess, whether
                // the code means success or not.
                ToastUtil.toast(activity, result.message);
                // The form closes once the server has taken the transfer details.
                if ("0".equals(result.code)) {
                    close();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, String passthrough) {
                // On a request failure the error is only shown; the form stays open and nothing is
                // cleared.
                ToastUtil.toast(activity, errorMessage);
            }
        });
    }
}
