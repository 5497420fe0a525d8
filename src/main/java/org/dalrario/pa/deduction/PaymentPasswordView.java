/*
 * Builds the payment-password page in code: a themed title bar with a close icon, and a panel
 * holding a prompt, a masked password field, a confirm button and an underlined statement link.
 * Confirm checks the password, allows at most one request every 3 seconds, and builds the order
 * JSON with the password added. When a voucher id was given, the order type changes and the
 * voucher id is added too. Server results reach the PayResultListener as 1 or 0, except "P_025",
 * which only shows a toast. The caller must set the listener before a response arrives, and the
 * activity before the statement link is tapped.
 */
package org.dalrario.pa.deduction;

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
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.base.share.ViewCloseCallback;
import com.veldezo.zendanix.sdk.base.view.EditLayout;
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.LastPayWayStorage;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.activity.OtherActivity;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;
import com.veldezo.zendanix.sdk.game.payment.self.PaymentUtils;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;

import org.json.JSONObject;

/**
 * 支付密码支付页面
 */
public class PaymentPasswordView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Used only by the close icon, which checks it for null.
	 */
	private ViewCloseCallback closeCallback;

	private Button payButton;
	private TextView statementLink;
	private EditLayout passwordLayout;

	/**
	 * Starts at 0, so the first confirm always passes the 3000ms check. It is updated only when a
	 * request attempt starts.
	 */
	private long lastClickTime;

	/**
	 * Set only through setActivity. onClick uses it to start the statement screen.
	 */
	private Activity activity;

	private PayOrder payParams;

	// 抵金券使用的时候不为空
	private String voucherOrderId;

	public interface PayResultListener {
		// 0：失败，1:成功
		public void onPayResult(int result);
	}

	private PayResultListener payResultListener;

	/**
	 * The request callbacks call the listener without a null check, so it must be set before
	 * confirm is tapped.
	 */
	public void setPayResult(PayResultListener listener) {
		payResultListener = listener;
	}

	public void setViewCloseCallback(ViewCloseCallback callback) {
		closeCallback = callback;
	}

	public PaymentPasswordView(Context context, PayOrder params, String voucherId) {
		super(context);
		payParams = params;
		voucherOrderId = voucherId;
		init(context);
	}

	private void init(Context context) {
		// 竖屏时为刘海留出顶部空间
		if (!PayManager.getInstance().payParams.isLandscapeMode) {
			// The stored notch height defaults to 0, and as top padding it pushes every child down
			// in portrait only.
			int notchHeight = LocalStorageMain.getInstance(context).getInt("phone_notch_height", 0);
			setPadding(0, notchHeight, 0, 0);
		}

		setBackgroundColor(Color.parseColor("#F2F2F2"));

		addTitleBar(context);
		addPasswordPanel(context);
	}

	/**
	 * 标题栏
	 */
	private void addTitleBar(Context context) {
		RelativeLayout titleLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 40f));

		titleLayout.setGravity(Gravity.CENTER_VERTICAL);

		titleLayout.setBackgroundColor(SdkThemeColors.getViewBgColor());

		addView(titleLayout, lp);

		TextView title = new TextView(context);
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		title.setGravity(Gravity.CENTER);
		title.setText("验证支付密码");
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		titleLayout.addView(title, tlp);

		ImageView closeButton = new ImageView(context);
		closeButton.setImageDrawable(DrawableUtils.getBitmapDrawable("close_4.png"));
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 30f), DrawableUtils.getDip(context, 30f));
		clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		clp.addRule(RelativeLayout.CENTER_VERTICAL);
		clp.setMargins(0, 0, DrawableUtils.getDip(context, 12f), 0);
		closeButton.setPadding(DrawableUtils.getDip(context, 8f), DrawableUtils.getDip(context, 8f), DrawableUtils.getDip(context, 8f),
				DrawableUtils.getDip(context, 8f));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeCallback != null) {
					closeCallback.onClose();
				}
			}
		});
		titleLayout.addView(closeButton, clp);
	}

	/**
	 * 支付密码面板
	 */
	private void addPasswordPanel(final Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams tlp = null;

		// In portrait the panel is 232dp tall. The 40dp top margin places it directly below the
		// title bar.
		if (PayManager.getInstance().payParams.isLandscapeMode) {
			tlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			tlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 232f));
		}

		tlp.setMargins(0, DrawableUtils.getDip(context, 40f), 0, 0);

		layout.setBackgroundColor(Color.parseColor("#F2F2F2"));
		addView(layout, tlp);

		TextView tipTitle = new TextView(context);
		// The prompt and the link both have zero height and weight 1, so they split the leftover
		// height. In portrait, 232 − (30 field + 24 margin + 26 button + 10 margin) = 142dp, which
		// gives 71dp each.
		LinearLayout.LayoutParams tplp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		tipTitle.setPadding(0, DrawableUtils.getDip(context, 20f), 0, 0);
		tipTitle.setText("请输入支付密码");
		tipTitle.setTextSize(14);
		tipTitle.setTextColor(Color.parseColor("#333333"));
		tipTitle.setGravity(Gravity.CENTER);
		layout.addView(tipTitle, tplp);

		passwordLayout = new EditLayout(context, "password.png", DrawableUtils.getDip(context, 18f));
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(DrawableUtils.getDip(context, 240f), DrawableUtils.getDip(context, 30f));
		passwordLayout.getEditText().setHint("请输入6-20位的支付密码");
		passwordLayout.getEditText().setHintTextColor(Color.parseColor("#BFBFBF"));
		passwordLayout.getEditText().setTextColor(Color.parseColor("#646464"));
		passwordLayout.getEditText().setTextSize(12);
		// The password variation masks the typed characters.
		passwordLayout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

		layout.addView(passwordLayout, plp);

		payButton = new Button(context);
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(DrawableUtils.getDip(context, 240f), DrawableUtils.getDip(context, 26f));
		blp.setMargins(0, DrawableUtils.getDip(context, 24f), 0, 0);
		payButton.setPadding(0, 0, 0, 0);
		payButton.setBackground(DrawableUtils.draw(getContext(), SdkThemeColors.getViewBgColor(), 4));
		payButton.setText("确认支付");
		payButton.setTextSize(12);
		payButton.setTextColor(Color.WHITE);
		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordLayout.getEditText().getText().toString();
				if (TextUtils.isEmpty(password)) {
					ToastUtil.toast(getContext(), "密码不能为空");
				} else if (!password.matches("[A-Za-z0-9`~!@#$%^&*()_\\-+={}|\\[\\]\\\\:]+")) {
					ToastUtil.toast(getContext(), "密码不能包含英文半角` ~ ! @ # $ % ^ & * ( ) _ + - = { } | [ ] \\ : …以外的符号");
				} else {
					long currentTime = System.currentTimeMillis();
					// Example: a send at time t blocks taps until more than 3000ms have passed; a
					// tap at t+2500 only shows the toast, and one at t+3001 sends.
					if (currentTime - lastClickTime > 3000) {
						// Set before the parameters are built, so a failed build still starts a
						// new 3-second wait.
						lastClickTime = currentTime;

						JSONObject orderParams = null;
						try {
							if (TextUtils.isEmpty(voucherOrderId)) {
								orderParams = PaymentUtils.fillOrderParams(context, PayManager.getInstance().payParams.orderBaseData,
										UserInfoManager.getUserInfo(context).getCoreUser(), "59",
										PayManager.getInstance().payParams.pyVersion, UserInfoManager.getCpOpenId(context),
										payParams.getAmount() + "", payParams.getCpOrderId(), payParams.getGameServerId() + "", PayManager.getInstance().payParams.productId,
										PayManager.getInstance().payParams.productName);
							} else {
								orderParams = PaymentUtils.fillOrderParams(context, PayManager.getInstance().payParams.orderBaseData,
										UserInfoManager.getUserInfo(context).getCoreUser(), "64",
										PayManager.getInstance().payParams.pyVersion, UserInfoManager.getCpOpenId(context),
										payParams.getAmount() + "", payParams.getCpOrderId(), payParams.getGameServerId() + "", PayManager.getInstance().payParams.productId,
										PayManager.getInstance().payParams.productName);
								orderParams.put("voucher_order_id", voucherOrderId);
							}
							// The password is added in both branches, after the type-specific
							// fields.
							orderParams.put("wjy_pwd", password);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						final String params = orderParams.toString();

						final CmdGetOrderId cmdGetOrderId = new CmdGetOrderId();
						cmdGetOrderId.setShowProgressView(true);
						// A progress view with the given tip is shown while the request runs.
						cmdGetOrderId.setProgressTips("加载中...");
						cmdGetOrderId.request(context, params, new ResultCallback<String>() {
							@Override
							public void onSuccess(String content, String passthrough) {
								CmdGetOrderId.Results orderInfo = cmdGetOrderId.parseResults(content);
								if (orderInfo != null) {
									if ("0".equals(orderInfo.code)) {
										// A "0" code with no data is reported as a failure.
										if (orderInfo.data != null) {
											if (TextUtils.isEmpty(voucherOrderId)) {
												UserInfo userInfo = UserInfoManager.getUserInfo(context);
												// Without a voucher, the stored balance is replaced
												// by the server's resultCoin and saved before the
												// last pay way is recorded as "wanyoubi".
												userInfo.setWybDollars(orderInfo.data.resultCoin);
												UserInfoManager.setUserInfo(context, userInfo);
												LastPayWayStorage.saveLastPayWay(context, "wanyoubi");
											} else {
												LastPayWayStorage.saveLastPayWay(context, "daijinquan");
											}
											payResultListener.onPayResult(1);
										} else {
											payResultListener.onPayResult(0);
										}
									} else if ("P_025".equals(orderInfo.code)) {
										// This code only shows the server message; the listener is
										// not called, so the page stays open for another attempt.
										ToastUtil.toast(getContext(), orderInfo.message);
									} else {
										// Every other code reports failure. A null parse result
										// calls nothing at all.
										payResultListener.onPayResult(0);
									}
								}
							}

							@Override
							public void onFailure(int errorCode, String errorMsg, String passthrough) {
								// A request failure shows errorMsg and does not notify the
								// listener.
								ToastUtil.toast(getContext(), errorMsg);
							}
						});
					} else {
						ToastUtil.toast(getContext(), "请勿频繁支付");
					}
				}
			}
		});
		layout.addView(payButton, blp);

		statementLink = new TextView(context);

		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		slp.setMargins(0, DrawableUtils.getDip(context, 10f), 0, 0);
		// The HTML u tag underlines the text so it reads as a link.
		statementLink.setText(Html.fromHtml("<u>" + "什么是支付密码" + "</u>"));
		statementLink.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		statementLink.setTextSize(10);
		statementLink.setTextColor(SdkThemeColors.getTextColor());
		statementLink.setOnClickListener(this);
		layout.addView(statementLink, slp);
	}

	@Override
	public void onClick(View v) {
		// Only the statement link is handled here. It starts OtherActivity with the
		// "statement_of_paymentview" type, using the activity from setActivity.
		if (v == statementLink) {
			// 显示声明
			Intent intent = new Intent(activity, OtherActivity.class);
			intent.putExtra("type", "statement_of_paymentview");
			activity.startActivity(intent);
		}
	}

	/**
	 * Lets the caller reach the confirm button after construction.
	 */
	public Button getPayButton() {
		return payButton;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
