/*
 * Builds a horizontal payment row that lets part of an order be paid with platform coins, valued
 * at ten coins per yuan. The constructor stores its inputs and calls init, which lays out the
 * pay-way icon, a two-row middle column (coin balance and ratio), a right-hand deduction label and
 * a check icon, and computes the capped deductionAmount once. setCoinSelected swaps the check
 * image and records the choice. applyDeduction takes an order amount, rewrites the balance and
 * deduction labels, stores realDeductionAmount and returns what is left to pay.
 */
package org.dalrario.pa.deduction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.game.payment.self.DebugLog;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;
import org.dalrario.pa.bean.PayWayInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CoinDeductionView extends LinearLayout {

	private Context context;
	private boolean coinSelected;
	private PayWayInfo payWayInfo;
	private int coin;

	/**
	 * Set once in init as min(coin / 10, maxDeduction): 57 coins with a cap of 3 give 3.
	 */
	private float deductionAmount;
	/**
	 * Whole yuan taken by the latest applyDeduction call; stays 0 until that method is called.
	 */
	private float realDeductionAmount;

	private TextView coinText;
	private TextView deductionText;
	private ImageView checkIcon;
	/**
	 * Read only when init computes deductionAmount.
	 */
	private float maxDeduction;

	public CoinDeductionView(Context context, PayWayInfo payWayInfo, int coin,
			float maxDeduction) {
		super(context);

		this.context = context;
		this.payWayInfo = payWayInfo;
		this.coin = coin;
		this.maxDeduction = maxDeduction;

		// init must run after the fields are assigned, since it reads payWayInfo, coin and
		// maxDeduction.
		init();
	}

	private void init() {

		this.setOrientation(LinearLayout.HORIZONTAL);

		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setPadding(DrawableUtils.getDip(getContext(), 10), 0, 0, 0);

		ImageView payImage = new ImageView(context);
		Drawable icon = DrawableUtils.getBitmapDrawable(payWayInfo.getIconName());
		LinearLayout.LayoutParams payImageParams = new LayoutParams(
				DrawableUtils.getDip(getContext(), 30),
				DrawableUtils.getDip(getContext(), 30));
		payImageParams.setMargins(0, DrawableUtils.getDip(context, 10),
				DrawableUtils.getDip(context, 10),
				DrawableUtils.getDip(context, 10));
		payImage.setImageDrawable(icon);
		this.addView(payImage, payImageParams);

		LinearLayout middleLayout = new LinearLayout(context);
		middleLayout.setOrientation(LinearLayout.VERTICAL);
		middleLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Zero width with weight 1 makes the middle column take whatever width the icon, deduction
		// label and check icon leave.
		this.addView(middleLayout, new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f));

		coinText = new TextView(context);
		LinearLayout.LayoutParams coinTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		coinTextLayoutParams.setMargins(DrawableUtils.getDip(getContext(), 6),
				0, 0, 0);
		// Both text rows get zero height and weight 1, so they split the column evenly. The coin
		// text sits at the bottom of its half and the ratio text at the top of its half, so they
		// meet at the centre.
		coinTextLayoutParams.weight = 1;
		coinText.setGravity(Gravity.BOTTOM | Gravity.LEFT);

		// 10 coins are worth 1 yuan; the deduction is capped at maxDeduction
		if ((float) coin / 10 >= maxDeduction) {
			deductionAmount = maxDeduction;
		} else {
			// The float cast keeps tenths, so 57 coins give 5.7 rather than 5.
			deductionAmount = (float) coin / 10;
		}

		// The balance count is wrapped in a font tag in the theme colour; Html.fromHtml below
		// renders it.
		String coinHtmlStr = "九玩币(剩余<font color=\"#"
				+ SdkThemeColors.getColor() + "\"> " + coin + "</font>个九玩币)";

		coinText.setText(Html.fromHtml(coinHtmlStr));

		coinText.setTextSize(12);

		coinText.setTextColor(0xff333333);
		middleLayout.addView(coinText, coinTextLayoutParams);

		// This local label shows the fixed ratio; the deductionText field is the right-hand amount
		// label created below.
		TextView ratioText = new TextView(context);
		LinearLayout.LayoutParams ratioTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		ratioTextLayoutParams.setMargins(
				DrawableUtils.getDip(getContext(), 6), 0, 0, 0);
		ratioTextLayoutParams.weight = 1;
		ratioText.setGravity(Gravity.TOP | Gravity.LEFT);
		ratioText.setText("抵扣比例 : 10个九玩币=1元人民币");
		ratioText.setTextSize(12);
		ratioText.setTextColor(0xff999999);
		middleLayout.addView(ratioText, ratioTextLayoutParams);

		this.deductionText = new TextView(context);
		LinearLayout.LayoutParams deductionTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		this.deductionText.setPadding(0, 0,
				DrawableUtils.getDip(context, 8), 0);
		this.deductionText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		this.deductionText.setTextSize(12);
		this.deductionText.setTextColor(0xffcacaca);
		this.addView(this.deductionText, deductionTextLayoutParams);

		checkIcon = new ImageView(context);
		// With no coins the empty box is shown in grey.
		if (this.coin == 0) {
			checkIcon.setImageDrawable(DrawableUtils
					.getBitmapDrawable("wyb_kuang_gray.png"));
		} else {
			checkIcon.setImageDrawable(DrawableUtils
					.getBitmapDrawable("wyb_kuang.png"));
		}
		LinearLayout.LayoutParams checkIconLayoutParams = new LinearLayout.LayoutParams(
				DrawableUtils.getDip(context, 12),
				DrawableUtils.getDip(context, 12));

		checkIconLayoutParams.setMargins(0, 0,
				DrawableUtils.getDip(getContext(), 10), 0);
		this.addView(checkIcon, checkIconLayoutParams);

		setContentDescription("payment-wanyoubi");
	}

	/**
	 * The unselected state shows the normal empty box; the flag is stored after the image swap.
	 */
	public void setCoinSelected(boolean coinSelected) {
		if (checkIcon != null) {
			if (coinSelected) {
				checkIcon.setImageDrawable(DrawableUtils
						.getBitmapDrawable("wyb_gou.png"));
				checkIcon.setContentDescription("platform-coin-selected");
			} else {
				checkIcon.setImageDrawable(DrawableUtils
						.getBitmapDrawable("wyb_kuang.png"));
				checkIcon.setContentDescription("");
			}
		}
		this.coinSelected = coinSelected;
	}

	public PayWayInfo getPayWayInfo() {
		return payWayInfo;
	}

	public boolean isCoinSelected() {
		return coinSelected;
	}

	public float getDeductionAmount() {
		return deductionAmount;
	}

	/**
	 * Deducts coins from the whole-yuan part of the amount, updates the labels
	 * and returns the amount that is left to pay.
	 */
	public float applyDeduction(float amount) {

		DebugLog.toLogInside("realPayAmount = " + amount);

		// Truncation splits the amount: 12.5 gives intAmount 12 and extAmount 0.5. Only the whole
		// part is paid with coins.
		int intAmount = (int) amount;

		float extAmount = amount - intAmount;

		DebugLog.toLogInside("intAmount = " + intAmount);

		DebugLog.toLogInside("intAmount = " + extAmount);

		if (coinText != null) {
			String coinHtmlStr = "";

			// Under one yuan nothing is deducted. The full balance is shown, the label is cleared
			// and the fraction is returned, so 0.8 returns 0.8.
			if (intAmount == 0) {

				coinHtmlStr = "九玩币(剩余<font color=\"#" + SdkThemeColors.getColor()
						+ "\"> " + coin + "</font>个九玩币)";

				if (deductionText != null) {
					deductionText.setText("");
				}

				realDeductionAmount = 0;
			} else {
				BigDecimal coinDecimal = new BigDecimal(coin);
				BigDecimal intAmountDecimal = new BigDecimal(intAmount);
				// Dividing by TEN is exact, so 57 coins give 5.7 with no float error. The sign of
				// the difference from intAmount picks the branch below.
				BigDecimal coinValue = coinDecimal.divide(BigDecimal.TEN);

				BigDecimal extAmountDecimal = coinValue.subtract(intAmountDecimal);

				DebugLog.toLogInside("extAmountDecimal = "
						+ extAmountDecimal.floatValue());

				int compareResult = extAmountDecimal.compareTo(BigDecimal.ZERO);
				// The coins exceed the whole part. With 150 coins and 12.5, the difference is 3.0,
				// so 30 coins are shown as left, 12 is deducted and 0.5 remains.
				if (compareResult == 1) {
					coinHtmlStr = "九玩币"
							+ "(剩余<font color=\"#"
							+ SdkThemeColors.getColor()
							+ "\"> "
							+ extAmountDecimal.multiply(BigDecimal.TEN)
									.intValue() + "</font>个" + "九玩币" + ")";
				} else {
					// When the difference is zero or negative, every full ten of coins is spent
					// and only coin % 10 is shown as left.
					coinHtmlStr = "九玩币" + "(剩余<font color=\"#"
							+ SdkThemeColors.getColor() + "\"> " + (coin % 10)
							+ "</font>个" + "九玩币" + ")";
				}

				// Integer division drops the leftover coins, so 57 coins deduct 5.
				realDeductionAmount = (compareResult == 1) ? intAmount : coin / 10;

				DebugLog.toLogInside("realDeductionAmount = "
						+ realDeductionAmount);

				// The coins fall short, so the uncovered whole yuan are added back to the
				// fraction: 57 coins on 12.5 give 12 - 5 = 7 and return 7.5. At a zero difference,
				// coin / 10 equals intAmount and only the fraction remains.
				if (compareResult == -1) {
					float needPayAmount = intAmount - realDeductionAmount;
					extAmount = extAmount + needPayAmount;
				}

				if (deductionText != null) {
					// Renders the deduction in red, for example "- ￥ 5.00".
					DecimalFormat df = new DecimalFormat("0.00");
					String htmlStr = "<font color=\"#FF0000\">- ￥ "
							+ df.format(realDeductionAmount) + "</font>";
					deductionText.setText(Html.fromHtml(htmlStr));
				}
			}
			coinText.setText(Html.fromHtml(coinHtmlStr));

			// amount is replaced only here, so if coinText is null the input is returned
			// unchanged.
			amount = extAmount;
		}

		return amount;
	}

	public float getRealDeductionAmount() {
		return realDeductionAmount;
	}
}
