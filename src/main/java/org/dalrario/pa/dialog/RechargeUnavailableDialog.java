/*
 * Builds a recharge-unavailable dialog in one of two layouts, chosen by the stored skd_model
 * value. A value of 2 gives a compact 300 by 200 dip card; any other value, including the default
 * 1, gives a larger 330 by 280 dip card. Both layouts show a title, a message and a confirm
 * button, which calls PayManager.onPayAborted() and then dismisses the dialog. When
 * payParams.customerService is "1" or "3", both layouts also add a customer-service link, which
 * reports callback code 22 with the activity. All views are built in initView.
 */
package org.dalrario.pa.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.dialog.BaseDialog;
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtil;

public class RechargeUnavailableDialog extends BaseDialog {
	/**
	 * Used for the skd_model lookup, for the compact button's context and for the customer-service
	 * callback.
	 */
	private Activity activity;
    /**
     * Assigned in whichever layout branch runs. The compact branch later replaces its margins
     * depending on customerService.
     */
    private Button confirmButton;
	public RechargeUnavailableDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void initView() {

		// The root is transparent and wraps its content, so only the white rounded card shows.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(layoutParams);
		setContentView(layout);

		// skd_model is read from local storage each time initView runs and defaults to 1 when
		// nothing is stored. Only exactly 2 selects the compact layout.
		int skinMode = LocalStorageMain.getInstance(activity).getInt("skd_model", 1);
		if (skinMode == 2) {
			LinearLayout cardLayout = new LinearLayout(getContext());
			cardLayout.setLayoutParams(
					new LinearLayout.LayoutParams(DrawableUtil.getDip(getContext(), 300), DrawableUtil.getDip(getContext(), 200)));
			cardLayout.setBackgroundDrawable(DrawableUtil.draw(getContext(), Color.WHITE, 8));
			cardLayout.setGravity(Gravity.CENTER);
			// In the vertical card, title, message and button stack top to bottom and are
			// centered.
			cardLayout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(cardLayout);

			TextView titleText = new TextView(getContext());
			titleText.setText("无法充值");
			titleText.setTextColor(Color.BLACK);
			titleText.getPaint().setFakeBoldText(true);
			titleText.setTextSize(18f);
			// Height 0 with weight 1 for the title and 2 for the message splits the card's
			// leftover height 1:2 between them. For example, if 120 dip is left after the button,
			// the title gets 40 and the message 80.
			LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1.0F);
			titleTextParams.setMargins(0, DrawableUtil.getDip(getContext(), 16), 0, 0);
			titleText.setLayoutParams(titleTextParams);
			titleText.setGravity(Gravity.CENTER);
			cardLayout.addView(titleText);

			TextView messageText = new TextView(getContext());
			LinearLayout.LayoutParams messageTextParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 0, 2.0F);
			messageText.setText("抱歉，游戏暂时不开放充值");
			messageText.setTextSize(18f);
			messageText.setTextColor(Color.BLACK);
			messageText.setGravity(Gravity.CENTER);
			cardLayout.addView(messageText, messageTextParams);

            // The compact button is created with the activity, while the large layout uses
            // getContext().
            confirmButton = new Button(activity);
            confirmButton.setBackground(
                    DrawableUtil.draw(getContext(), SdkThemeColors.getViewBgColor(), 4));
            LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DrawableUtil.getDip(getContext(), 36));
            // These first margins are 80 dip on each side and 10 dip below. They are kept when the
            // customer-service link follows the button.
            confirmButtonParams.setMargins(DrawableUtil.getDip(activity, 80), 0,
                    DrawableUtil.getDip(activity, 80), DrawableUtil.getDip(activity, 10));
            confirmButton.setLayoutParams(confirmButtonParams);
            confirmButton.setText("确定");
            confirmButton.setTextColor(Color.WHITE);
            confirmButton.setTextSize(16);
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setPadding(0, 0, 0, 0);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pay flow is aborted before the dialog closes. The large layout's confirm
                    // button does the same.
                    PayManager.getInstance().onPayAborted();
                    dismiss();
                }
            });
            cardLayout.addView(confirmButton);

			// When customerService is neither "1" nor "3" (null included), the button is the last
			// item in the card, so its bottom margin grows to 30 dip. The params object is set
			// again so the new margins take effect.
			if (!"1".equals(PayManager.getInstance().payParams.customerService)
					&& !"3".equals(PayManager.getInstance().payParams.customerService)) {
                confirmButtonParams.setMargins(DrawableUtil.getDip(getContext(), 80), 0,
                        DrawableUtil.getDip(getContext(), 80), DrawableUtil.getDip(getContext(), 30));
                confirmButton.setLayoutParams(confirmButtonParams);
            } else {
				TextView customerServiceButton = new TextView(getContext());
				LinearLayout.LayoutParams customerServiceButtonParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// A 20 dip bottom margin keeps the link away from the card's lower edge.
				customerServiceButtonParams.setMargins(0, 0, 0, DrawableUtil.getDip(getContext(), 20));
				customerServiceButton.setLayoutParams(customerServiceButtonParams);
				customerServiceButton.setGravity(Gravity.CENTER);
				customerServiceButton.setText("联系客服");
				customerServiceButton.setTextColor(SdkThemeColors.getViewBgColor());
				customerServiceButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				cardLayout.addView(customerServiceButton);
				customerServiceButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reports code 22 to the shared callback without dismissing, so the dialog
						// stays open.
						PayManager.getInstance().callback.onCallback(22, null, activity);
					}
				});
			}

        } else {
            // No orientation is set, so this card keeps LinearLayout's horizontal default. It
            // holds the single content panel, centered.
            LinearLayout cardLayout = new LinearLayout(getContext());
            cardLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(DrawableUtil.getDip(getContext(), 330), DrawableUtil.getDip(getContext(), 280)));
            cardLayout.setBackgroundDrawable(DrawableUtil.draw(getContext(), Color.WHITE, 8));
            cardLayout.setGravity(Gravity.CENTER);
            layout.addView(cardLayout);

            // Spacing derived from these values: the panel padding is 30 dip on the sides (dp15 *
            // 2) and 15 dip top and bottom. The link gets 10 dip above (dp5 * 2) and 5 dip below.
            int dp15 = DrawableUtil.getDip(getContext(), 15);
            int dp5 = DrawableUtil.getDip(getContext(), 5);
            int dp320 = DrawableUtil.getDip(getContext(), 320);
            int dp270 = DrawableUtil.getDip(getContext(), 270);

            LinearLayout contentPanel = new LinearLayout(getContext());
            // A 320 by 270 dip panel centered in the 330 by 280 dip card leaves about 5 dip of
            // card showing on each edge.
            LinearLayout.LayoutParams contentPanelLayoutParams = new LinearLayout.LayoutParams(dp320, dp270);
            contentPanel.setBackgroundColor(Color.WHITE);
            contentPanel.setOrientation(LinearLayout.VERTICAL);
            contentPanel.setPadding(dp15 * 2, dp15, dp15 * 2, dp15);
            contentPanel.setLayoutParams(contentPanelLayoutParams);
            cardLayout.addView(contentPanel);

            RelativeLayout titleLayout = new RelativeLayout(getContext());
            // The title row spans the panel width, so centering the title inside it centers the
            // title horizontally.
            titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            contentPanel.addView(titleLayout);

            TextView titleText = new TextView(getContext());
            titleText.setText("无法充值");
            titleText.setTextColor(Color.BLACK);
            titleText.getPaint().setFakeBoldText(true);
            titleText.setTextSize(22f);
            RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleText.setLayoutParams(titleTextParams);
            titleText.setGravity(Gravity.CENTER);
            titleLayout.addView(titleText);

            RelativeLayout messageBox = new RelativeLayout(getContext());
            // A fixed 130 dip box gives the message its own band between the title and the button,
            // with the text centered inside it.
            RelativeLayout.LayoutParams messageBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DrawableUtil.getDip(getContext(), 130));
            messageBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            messageBox.setLayoutParams(messageBoxParams);
            contentPanel.addView(messageBox);

            TextView messageText = new TextView(getContext());
            RelativeLayout.LayoutParams messageTextParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            messageTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            messageText.setText("抱歉，游戏暂时不开放充值");
            messageText.setTextSize(21);
            messageText.setTextColor(Color.BLACK);
            messageBox.addView(messageText, messageTextParams);

            confirmButton = new Button(getContext());
            confirmButton.setBackgroundDrawable(DrawableUtil.draw(getContext(), SdkThemeColors.getViewBgColor(), 4));
            // The button is full panel width and 45 dip tall, taller than the compact layout's 36
            // dip.
            LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DrawableUtil.getDip(getContext(), 45));
            confirmButton.setLayoutParams(confirmButtonParams);
            confirmButton.setPadding(0, 0, 0, 0);
            confirmButton.setText("确定");
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setTextSize(18f);
            confirmButton.setTextColor(Color.WHITE);
            contentPanel.addView(confirmButton);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayManager.getInstance().onPayAborted();
                    dismiss();
                }
            });

            // This is the same "1" or "3" test as the compact layout, written as a positive
            // condition. A null customerService adds no link.
            if ("1".equals(PayManager.getInstance().payParams.customerService) || "3".equals(
                    PayManager.getInstance().payParams.customerService)) {
                TextView customerServiceButton = new TextView(getContext());
                LinearLayout.LayoutParams customerServiceParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                customerServiceButton.setGravity(Gravity.CENTER_VERTICAL);
                // A 10 dip gap above separates the link from the confirm button.
                customerServiceParams.setMargins(0, dp5 * 2, 0, dp5);
                customerServiceButton.setLayoutParams(customerServiceParams);
                customerServiceButton.setText("联系客服");
                customerServiceButton.setTextColor(SdkThemeColors.getViewBgColor());
                customerServiceButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                contentPanel.addView(customerServiceButton);

                customerServiceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As in the compact layout, code 22 is reported and the dialog stays open.
                        PayManager.getInstance().callback.onCallback(22, null, activity);
                    }
                });
            }

        }

	}

}
