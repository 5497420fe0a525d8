/*
 * Builds the dialog body shown when the user's in-game coin balance is too low to pay: a title bar
 * with a close icon, a one-line hint and two equal buttons side by side. The class supplies its
 * title bar and content through the overridden initTitleBar and initContent, and the constructor
 * then sets the title text and close handling. Two callbacks set from outside carry the user's
 * choice. The close icon and the "other payment" button both report through the close callback,
 * and the recharge button reports through the recharge listener. If a callback is unset, the
 * matching click does nothing.
 */
package org.dalrario.pa.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.share.ViewCloseCallback;
import com.veldezo.zendanix.sdk.base.view.CloseIconTitleBar;
import com.veldezo.zendanix.sdk.base.view.DialogCommonLayout;
import com.veldezo.zendanix.sdk.base.view.TitleBar;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtil;

/**
 * 余额不足
 * */
public class InsufficientBalanceLayout extends DialogCommonLayout {
	//充值万游币Button 其它充值方式Button
	private TextView rechargeButton, otherPayButton;
	
	/**
	 * Set through setOnButtonClickListener and read only when the recharge button is clicked, so
	 * it can be set at any time after construction.
	 */
	private RechargeListener rechargeListener;
	public void setOnButtonClickListener(RechargeListener rechargeListener) {
		this.rechargeListener = rechargeListener;
	}
	public InsufficientBalanceLayout(Context context) {
		// Title settings are applied only after the superclass constructor has returned.
		super(context);
		configureTitle();
	}
	
	@Override
	protected TitleBar initTitleBar() {
		return new CloseIconTitleBar(context);
	}
	
	/**
	 * 配置TitleBar
	 */
	private void configureTitle() {
		setTitle("万游币不足");
		setTitleSize(16);
		setCloseIconVisible(true);
		setBackIconVisible(false);

		// The listener reads closeCallback at click time, so a callback set later through
		// setViewCloseCallback still takes effect; with none set, the click is ignored.
		setOnCloseClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeCallback != null) {
					closeCallback.onClose();
				}
			}
		});
	}

	/**
	 * Shared by the title close icon and the other-payment button; both only forward to it.
	 */
	private ViewCloseCallback closeCallback;

	public void setViewCloseCallback(ViewCloseCallback closeCallback) {
		this.closeCallback = closeCallback;
	}
	
	/**
	 * 初始化布局
	 * */
	@Override
	protected View initContent() {
		// The outer layout fills the parent and centers its child. The inner layout has 20dp
		// padding on the left, right and bottom and none on top, so the hint sits close under the
		// title.
		RelativeLayout contentMainLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams contentMainParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentMainLayout.setGravity(Gravity.CENTER);
		contentMainLayout.setLayoutParams(contentMainParams);
		
		RelativeLayout contentLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.setPadding(DrawableUtil.getDip(context, 20),0,DrawableUtil.getDip(context, 20),DrawableUtil.getDip(context, 20));
		contentMainLayout.addView(contentLayout, contentParams);
		
		//充值和其它支付区域
		addPaymentButtons(context, contentLayout);
		return contentMainLayout;
	}
	
	/**
	 * 添加充值、其它充值按钮布局
	 * */
	private void addPaymentButtons(Context context, RelativeLayout contentLayout){
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The button row is 26dp tall and pinned to the bottom of the content layout, leaving the
		// top for the hint added at the end.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 26));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayout.addView(buttonLayout, params);
		
		otherPayButton = new TextView(context);
		// Both buttons use width 0 with weight 1, so each takes half the row; the 12dp right
		// margin on this button is the gap between them.
		LinearLayout.LayoutParams otherPayButtonParams = new LinearLayout.LayoutParams(0, DrawableUtil.getDip(context, 26), 1);
		otherPayButtonParams.setMargins(0, 0, DrawableUtil.getDip(context, 12), 0);
		otherPayButton.setGravity(Gravity.CENTER);
		otherPayButton.setText("其他充值方式");
		otherPayButton.setTextSize(10);
		otherPayButton.setTextColor(Color.parseColor("#ed741e"));
		// Despite its label, this button only reports a close, the same as the title close icon.
		otherPayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeCallback != null) {
					closeCallback.onClose();
				}
			}
		});
		otherPayButton.setBackground(DrawableUtil.draw(context, Color.WHITE, 4, SdkThemeColors.getViewBgColor(), 1));
		buttonLayout.addView(otherPayButton, otherPayButtonParams);
		
		rechargeButton = new TextView(context);
		LinearLayout.LayoutParams rechargeButtonParams = new LinearLayout.LayoutParams(0, DrawableUtil.getDip(context, 26), 1);
		rechargeButton.setGravity(Gravity.CENTER);
		rechargeButton.setText("充值万游币");
		rechargeButton.setTextSize(10);
		rechargeButton.setTextColor(Color.WHITE);
		rechargeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rechargeListener != null) {
					rechargeListener.onRecharge();
				}
			}
		});
		rechargeButton.setBackground(DrawableUtil.draw(context, SdkThemeColors.getViewBgColor(), 4));
		buttonLayout.addView(rechargeButton, rechargeButtonParams);
		
		//提示
		TextView tips = new TextView(context);
		tips.setGravity(Gravity.CENTER);
		tips.setTextSize(10);
		tips.setTextColor(Color.parseColor("#343434"));
		tips.setText("请充值万游币，或选择其他充值方式");
		RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tipsParams.topMargin = DrawableUtil.getDip(context, 8);
		contentLayout.addView(tips, tipsParams);
	}
	
	/**
	 * Implemented by the caller to start a recharge; it is called on the UI thread from the
	 * button's click handler.
	 */
	public interface RechargeListener{
		void onRecharge();
	}
}
