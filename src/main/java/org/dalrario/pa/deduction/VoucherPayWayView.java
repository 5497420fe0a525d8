/*
 * Builds one payment-method row in code from a PayWayInfo and a fixed count of usable vouchers. It
 * holds two pieces of state that other code sets: the deduction amount, which also drives the
 * right-hand label, and the chosen VoucherInfo. The count text is set once in the constructor,
 * while the deduction label changes on each setVouchersAmount call. The two setters are
 * independent, so a caller that changes the chosen voucher has to update both.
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
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;
import org.dalrario.pa.bean.PayWayInfo;
import org.dalrario.pa.bean.VoucherInfo;

import java.text.DecimalFormat;

/**
 * Payment-method row for paying with vouchers: icon, the name over the number of usable vouchers, the
 * deduction label and an arrow, laid out left to right. It keeps the voucher chosen in the voucher
 * dialog and its deduction.
 */
public class VoucherPayWayView extends LinearLayout {

    private Context context;
    private PayWayInfo payWayInfo;
    /**
     * Read only in init, so the count text never changes after the row is built.
     */
    private int couponCount;

    /**
     * Starts at 0, which leaves the deduction label empty until setVouchersAmount is called.
     */
    private float vouchersAmount;
    private VoucherInfo selectedVouchersInfo;

    private TextView countText;
    private TextView deductionText;

    /**
     * The views are built here, so payWayInfo must be non-null and its icon name and name must
     * already be set.
     */
    public VoucherPayWayView(Context context, PayWayInfo payWayInfo, int couponCount) {
        super(context);
        this.context = context;
        this.payWayInfo = payWayInfo;
        this.couponCount = couponCount;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only the left side is padded; the arrow's right margin provides the spacing on the
        // right.
        setPadding(DrawableUtils.getDip(context, 10), 0, 0, 0);

        ImageView payImage = new ImageView(context);
        Drawable icon = DrawableUtils.getBitmapDrawable(payWayInfo.getIconName());
        LinearLayout.LayoutParams payImageParams = new LinearLayout.LayoutParams(DrawableUtils.getDip(context, 30), DrawableUtils.getDip(context, 30));
        payImageParams.setMargins(0, DrawableUtils.getDip(context, 10), DrawableUtils.getDip(context, 10), DrawableUtils.getDip(context, 10));
        payImage.setImageDrawable(icon);
        addView(payImage, payImageParams);

        LinearLayout middleLayout = new LinearLayout(context);
        middleLayout.setOrientation(LinearLayout.VERTICAL);
        middleLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 lets the middle column take all the width between the icon and the
        // deduction label with the arrow.
        addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        // 名称
        TextView nameText = new TextView(context);
        // The name and the count each get half of the column's height. The name sits at the bottom
        // of its half and the count at the top of its half, so the two lines meet at the vertical
        // center.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        nameParams.setMargins(DrawableUtils.getDip(context, 6), 0, 0, 0);
        nameText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        nameText.setText(payWayInfo.getName());
        nameText.setTextSize(12);
        nameText.setTextColor(0xff333333);
        middleLayout.addView(nameText, nameParams);

        // 可用张数
        countText = new TextView(context);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        countParams.setMargins(DrawableUtils.getDip(context, 6), 0, 0, 0);
        countText.setGravity(Gravity.TOP | Gravity.LEFT);
        countText.setTextSize(12);
        countText.setTextColor(0xff999999);
        // For example, a count of 3 shows "3张可用" with the 3 in the theme color. A count of 0 or
        // less shows "无券可用". The color value is put right after "#", so it must be hex digits with
        // no leading "#".
        if (couponCount > 0) {
            countText.setText(Html.fromHtml("<font color=\"#" + SdkThemeColors.getColor() + "\">" + couponCount + "</font>张可用"));
        } else {
            countText.setText("无券可用");
        }
        middleLayout.addView(countText, countParams);

        // 抵扣金额
        deductionText = new TextView(context);
        deductionText.setPadding(0, 0, DrawableUtils.getDip(context, 8), 0);
        deductionText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        deductionText.setTextSize(12);
        deductionText.setTextColor(0xffcacaca);
        // WRAP_CONTENT means the label takes no width while its text is empty.
        addView(deductionText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        ImageView arrowIcon = new ImageView(context);
        arrowIcon.setImageDrawable(DrawableUtils.getBitmapDrawable("go.png"));
        LinearLayout.LayoutParams arrowIconParams = new LinearLayout.LayoutParams(DrawableUtils.getDip(context, 14), DrawableUtils.getDip(context, 14));
        arrowIconParams.setMargins(0, 0, DrawableUtils.getDip(context, 10), 0);
        addView(arrowIcon, arrowIconParams);

        // Gives the whole row a fixed label that does not depend on the text it shows.
        setContentDescription("payment-daijinquan");
    }

    public PayWayInfo getPayWayInfo() {
        return payWayInfo;
    }

    /**
     * Shows "- ￥ x.xx" for a deduction above 0 and clears the label for 0.
     */
    public void setVouchersAmount(float vouchersAmount) {
        // The raw value is kept even when the label is cleared, so getVouchersAmount returns
        // exactly what was passed in, including a negative value.
        this.vouchersAmount = vouchersAmount;
        // For example, 5 shows "- ￥ 5.00" and 0.5 shows "- ￥ 0.50". Negative values also fall to
        // the else branch and clear the label.
        if (vouchersAmount > 0) {
            DecimalFormat df = new DecimalFormat("0.00");
            deductionText.setText(Html.fromHtml("<font color=\"#FF0000\">- ￥ " + df.format(vouchersAmount) + "</font>"));
        } else {
            deductionText.setText("");
        }
    }

    public float getVouchersAmount() {
        return vouchersAmount;
    }

    /**
     * null when no voucher is used.
     */
    public void setSelectedVouchersInfo(VoucherInfo selectedVouchersInfo) {
        // Only stores the choice. The deduction label is not touched, so setVouchersAmount must be
        // called separately.
        this.selectedVouchersInfo = selectedVouchersInfo;
    }

    public VoucherInfo getSelectedVouchersInfo() {
        return selectedVouchersInfo;
    }
}
