/*
 * Builds one of two layouts for the recharge-closed notice, chosen by the stored int "skd_model".
 * The value 2 gives a compact 300x200 dp card. Any other value, including a missing key that
 * defaults to 1, gives a larger 330x280 dp panel. Both layouts show a title, the message and a
 * confirm button, and add a contact-support link only when payParams.customerService is "1" or
 * "3". The support link reports code 22 through PayManager's callback and leaves the dialog open.
 */
package org.dalrario.pa.paydialog;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.dialog.BaseDialog;
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;

/**
 * Tells the user that recharge is closed. Confirming also ends the payment flow through
 * PayManager.
 */
public class RechargeUnavailableDialog extends BaseDialog {
    /**
     * Used for the stored-setting lookup and for the compact layout's button and margins, and
     * passed to PayManager's callback by the support link.
     */
    private Activity activity;
	/**
	 * Built by whichever layout branch runs; in both branches it aborts the payment and then
	 * dismisses.
	 */
	private Button confirmButton;
	
	public RechargeUnavailableDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected void initView() {
		// The root is transparent and wraps its content, so only the white card drawn inside it is
		// visible.
		LinearLayout rootLayout = new LinearLayout(getContext());
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.setLayoutParams(rootLp);
		// The root's layout params are set on the view beforehand, because this call passes none.
		setContentView(rootLayout);
		
		// A missing key defaults to 1, which leads to the larger layout in the else branch.
		if (LocalStorageMain.getInstance(activity).getInt("skd_model", 1) == 2) {
			LinearLayout mainLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams mainLp = new LinearLayout.LayoutParams(DrawableUtils.getDip(getContext(),300),DrawableUtils.getDip(getContext(),200));
			mainLayout.setLayoutParams(mainLp);
			mainLayout.setBackgroundDrawable(DrawableUtils.draw(getContext(),Color.WHITE,8));
			mainLayout.setGravity(Gravity.CENTER);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.addView(mainLayout);
			
			TextView title = new TextView(getContext());
			title.setText("无法充值");
			title.setTextColor(Color.BLACK);
			title.getPaint().setFakeBoldText(true);
			title.setTextSize(18);
			// The title and message have zero height with weights 1 and 2. After the 36 dp button
			// and its margins, the rest of the 200 dp card is split one third to the title and two
			// thirds to the message.
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
			titleLp.setMargins(0,DrawableUtils.getDip(getContext(),16),0,0);
			title.setLayoutParams(titleLp);
			title.setGravity(Gravity.CENTER);
			mainLayout.addView(title);
			
			TextView messageTv = new TextView(getContext());
			LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 2);
			messageTv.setText("抱歉，游戏暂时不开放充值");
			messageTv.setTextSize(18);
			messageTv.setTextColor(Color.BLACK);
			messageTv.setGravity(Gravity.CENTER);
			mainLayout.addView(messageTv,messageLp);
			
			confirmButton = new Button(activity);
			confirmButton.setBackground(DrawableUtils.draw(getContext(),SdkThemeColors.getViewBgColor(),4));
			LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DrawableUtils.getDip(getContext(),36));
			// 80 dp side margins on the 300 dp card leave a 140 dp wide button.
			buttonLp.setMargins(DrawableUtils.getDip(activity,80),0,DrawableUtils.getDip(activity,80),DrawableUtils.getDip(activity,10));
			confirmButton.setLayoutParams(buttonLp);
			confirmButton.setText("确定");
			confirmButton.setTextColor(Color.WHITE);
			confirmButton.setTextSize(16);
			confirmButton.setGravity(Gravity.CENTER);
			confirmButton.setPadding(0,0,0,0);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The payment flow is told the payment was aborted before the dialog closes.
					PayManager.getInstance().onPayAborted();
					dismiss();
				}
			});
			mainLayout.addView(confirmButton);
			
			// Without the support link, the button's bottom margin grows from 10 to 30 dp. The
			// params object is already attached, so setLayoutParams is called again to apply the
			// change.
			if (!"1".equals(PayManager.getInstance().payParams.customerService) && !"3".equals(PayManager.getInstance().payParams.customerService))  {
				buttonLp.setMargins(DrawableUtils.getDip(getContext(),80),0,DrawableUtils.getDip(getContext(),80),DrawableUtils.getDip(getContext(),30));
				confirmButton.setLayoutParams(buttonLp);
			}else {
				TextView contacts = new TextView(getContext());
				LinearLayout.LayoutParams contactsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				contactsLp.setMargins(0,0,0,DrawableUtils.getDip(getContext(),20));
				contacts.setLayoutParams(contactsLp);
				contacts.setGravity(Gravity.CENTER);
				contacts.setText("联系客服");
				contacts.setTextColor(SdkThemeColors.getViewBgColor());
				// This size is in dp, unlike the other texts, which are set in sp, so the link
				// does not follow the user's font-scale setting.
				contacts.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
				mainLayout.addView(contacts);
				contacts.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes code 22 and the activity to PayManager's callback; the dialog is
						// not dismissed here.
						PayManager.getInstance().callback.onCallback(22, null, activity);
					}
				});
			}
		} else {
			// The outer 330x280 dp white panel centres a 320x270 dp inner column, which leaves a 5
			// dp white rim on each side.
			LinearLayout contentLayout = new LinearLayout(getContext());
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(DrawableUtils.getDip(getContext(), 330), DrawableUtils.getDip(getContext(), 280)));
			contentLayout.setBackgroundDrawable(DrawableUtils.draw(getContext(), Color.WHITE, 8));
			contentLayout.setGravity(Gravity.CENTER);
			rootLayout.addView(contentLayout);
			
			LinearLayout mainLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams mainLp = new LinearLayout.LayoutParams(DrawableUtils.getDip(getContext(), 320), DrawableUtils.getDip(getContext(), 270));
			mainLayout.setBackgroundColor(Color.WHITE);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			int padding = DrawableUtils.getDip(getContext(), 15);
			// Padding is doubled horizontally: 30 dp left and right and 15 dp top and bottom, so
			// the column's content area is 260x240 dp.
			mainLayout.setPadding(padding * 2, padding, padding * 2, padding);
			mainLayout.setLayoutParams(mainLp);
			contentLayout.addView(mainLayout);
			
			int contactsMargin = DrawableUtils.getDip(getContext(), 5);
			RelativeLayout titleLayout = new RelativeLayout(getContext());
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mainLayout.addView(titleLayout);
			
			TextView titleTv = new TextView(getContext());
			titleTv.setText("无法充值");
			titleTv.setTextColor(Color.BLACK);
			titleTv.getPaint().setFakeBoldText(true);
			titleTv.setTextSize(22);
			RelativeLayout.LayoutParams titleTvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleTvLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			titleTv.setLayoutParams(titleTvLp);
			titleTv.setGravity(Gravity.CENTER);
			titleLayout.addView(titleTv);
			
			RelativeLayout content = new RelativeLayout(getContext());
			// The message sits centred in this fixed 130 dp area, so the button's position does
			// not depend on how tall the wrapped message is.
			RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(getContext(), 130));
			contentLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			content.setLayoutParams(contentLp);
			mainLayout.addView(content);
			
			TextView messageTv = new TextView(getContext());
			RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			messageLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			messageTv.setText("抱歉，游戏暂时不开放充值");
			messageTv.setTextSize(21);
			messageTv.setTextColor(Color.BLACK);
			content.addView(messageTv, messageLp);
			
			confirmButton = new Button(getContext());
			confirmButton.setBackgroundDrawable(DrawableUtils.draw(getContext(), SdkThemeColors.getViewBgColor(), 4));
			// At 45 dp this button is taller than the compact layout's 36 dp one, and it spans the
			// full 260 dp content width.
			LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(getContext(), 45));
			confirmButton.setLayoutParams(buttonLp);
			confirmButton.setPadding(0, 0, 0, 0);
			confirmButton.setText("确定");
			confirmButton.setGravity(Gravity.CENTER);
			confirmButton.setTextSize(18);
			confirmButton.setTextColor(Color.WHITE);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//退出支付
					PayManager.getInstance().onPayAborted();
					dismiss();
				}
			});
			mainLayout.addView(confirmButton);
			
			// Same condition as in the compact layout, written the other way round: the support
			// link is shown only for "1" or "3".
			if ("1".equals(PayManager.getInstance().payParams.customerService) || "3".equals(PayManager.getInstance().payParams.customerService)) {
				TextView contacts = new TextView(getContext());
				LinearLayout.LayoutParams contactsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				contacts.setGravity(Gravity.CENTER_VERTICAL);
				// A contactsMargin of 5 dp gives 10 dp above the link and 5 dp below it.
				contactsLp.setMargins(0,contactsMargin*2,0,contactsMargin);
				contacts.setLayoutParams(contactsLp);
				contacts.setText("联系客服");
				contacts.setTextColor(SdkThemeColors.getViewBgColor());
				contacts.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
				mainLayout.addView(contacts);
				contacts.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PayManager.getInstance().callback.onCallback(22, null, activity);
					}
				});
			}
		}
	}

}
