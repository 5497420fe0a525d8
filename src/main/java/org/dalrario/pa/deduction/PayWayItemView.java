/*
 * Builds one horizontal row for a payment method from a PayWayInfo: a leading icon or label, the
 * method's name, an optional "last used" tag, a trailing arrow or selection indicator, and an
 * optional divider. The layout forks on whether the pay type is "manualpay". That row gets a text
 * label and an arrow and no selection indicator. Every other row gets an image icon loaded by its
 * icon name and an indicator that setChecked swaps between selected and unselected images. The
 * whole row is built once in the constructor, so changing a field later does not rebuild it.
 */
package org.dalrario.pa.deduction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;
import org.dalrario.pa.bean.PayWayInfo;

public class PayWayItemView extends LinearLayout {
    private Context context;
    private PayWayInfo payWayInfo;
    private boolean showDivider;
    private boolean showLastUsed;

    /**
     * Stays null for a "manualpay" row, which is why setChecked tests it before use.
     */
    private ImageView selectedIcon;
    /**
     * Updated by setChecked even when the row has no indicator to redraw.
     */
    private boolean checked;

    public PayWayItemView(Context context, PayWayInfo payWayInfo, boolean showDivider, boolean showLastUsed) {
        super(context);
        this.context = context;
        this.payWayInfo = payWayInfo;
        this.showDivider = showDivider;
        this.showLastUsed = showLastUsed;
        // All child views are created here in a fixed left-to-right order, so the order of addView
        // calls below decides the row's layout.
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only the left edge gets padding; the right spacing comes from the 10dip right margin on
        // the trailing icon.
        setPadding(DrawableUtils.getDip(getContext(), 10), 0, 0, 0);
        // getPayType is dereferenced with equals here and below, so a PayWayInfo with a null pay
        // type throws a NullPointerException.
        if (payWayInfo.getPayType().equals("manualpay")) {
            TextView icon = new TextView(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The -6dip right margin cancels the title's 6dip left margin, so the label and the
            // name sit with a net gap of 0.
            iconParams.setMargins(0, 0, DrawableUtils.getDip(getContext(), -6), 0);
            icon.setGravity(Gravity.CENTER_VERTICAL);
            icon.setText("大额支付，选择");
            icon.setTextSize(12);
            icon.setTextColor(0xff333333);
            addView(icon, iconParams);
        } else {
            ImageView icon = new ImageView(context);
            Drawable image = DrawableUtils.getBitmapDrawable(payWayInfo.getIconName());
            // A 30dip square icon with 10dip top and bottom margins makes the row at least 50dip
            // tall.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DrawableUtils.getDip(getContext(), 30), DrawableUtils.getDip(getContext(), 30));
            iconParams.setMargins(0, DrawableUtils.getDip(context, 10), DrawableUtils.getDip(context, 10), DrawableUtils.getDip(context, 10));
            icon.setImageDrawable(image);
            addView(icon, iconParams);
        }

        TextView title = new TextView(context);
        LinearLayout.LayoutParams titleParams;
        // Exactly one child carries weight 1. With the tag shown, the title wraps its text and the
        // tag takes the spare width. Otherwise the title takes it. Either way the trailing icon
        // stays at the right edge.
        if (showLastUsed) {
            titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        } else {
            titleParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        }
        titleParams.setMargins(DrawableUtils.getDip(getContext(), 6), 0, 0, 0);
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        title.setText(payWayInfo.getName());
        title.setTextSize(12);
        // A manual-pay title uses the theme text colour, while other titles use a fixed dark grey.
        if (payWayInfo.getPayType().equals("manualpay")) {
            title.setTextColor(SdkThemeColors.getTextColor());
        } else {
            title.setTextColor(0xff333333);
        }
        addView(title, titleParams);

        if (showLastUsed) {
            TextView lastUsed = new TextView(context);
            LinearLayout.LayoutParams lastUsedParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lastUsedParams.setMargins(DrawableUtils.getDip(getContext(), 6), 0, 0, 0);
            lastUsed.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            lastUsed.setText("(上次使用)");
            lastUsed.setTextSize(12);
            lastUsed.setTextColor(0xffcacaca);
            addView(lastUsed, lastUsedParams);
        }

        if (payWayInfo.getPayType().equals("manualpay")) {
            ImageView arrowIcon = new ImageView(context);
            arrowIcon.setImageDrawable(DrawableUtils.getBitmapDrawable("go.png"));
            LinearLayout.LayoutParams arrowIconParams = new LinearLayout.LayoutParams(DrawableUtils.getDip(context, 14), DrawableUtils.getDip(context, 14));
            arrowIconParams.setMargins(0, 0, DrawableUtils.getDip(getContext(), 10), 0);
            addView(arrowIcon, arrowIconParams);
        } else {
            selectedIcon = new ImageView(context);
            // Starts in the unselected image, and the caller must call setChecked(true) to mark
            // the row.
            selectedIcon.setImageDrawable(DrawableUtils.getBitmapDrawable("un_selected.png"));
            LinearLayout.LayoutParams selectParams = new LinearLayout.LayoutParams(DrawableUtils.getDip(context, 14), DrawableUtils.getDip(context, 14));
            selectParams.setMargins(0, 0, DrawableUtils.getDip(getContext(), 10), 0);
            addView(selectedIcon, selectParams);
        }
        //设置item内容描述
        if(payWayInfo.getPayType().equals("manualpay")){
            // Only the five pay types tested here get a row description, and any other type leaves
            // it unset.
            setContentDescription("payment-manualpay");
        }else if(payWayInfo.getPayType().equals("nowwxpay")){
            setContentDescription("payment-now-wechat");
        }else if(payWayInfo.getPayType().equals("alipay_wap")){
            setContentDescription("payment-alipay-wap");
        }else if(payWayInfo.getPayType().equals("alipay_h5")) {
            setContentDescription("payment-alipay-h5");
        }else if(payWayInfo.getPayType().equals("upmp2")) {
            setContentDescription("payment-upmp");
        }

        // The divider is added last, so this 1dip, full-height line sits at the far right after
        // the trailing icon.
        if (showDivider) {
            TextView divider = new TextView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 1), LayoutParams.MATCH_PARENT);
            divider.setBackgroundColor(0xffeeeeee);
            addView(divider, layoutParams);
        }
    }

    /**
     * Swaps the indicator image and its description together. For a "manualpay" row only the
     * stored flag changes.
     */
    public void setChecked(boolean checked) {
        if (selectedIcon != null) {
            if (checked) {
                // The description is the pay type plus a fixed suffix, so "alipay_h5" becomes
                // "alipay_h5-image-selected".
                selectedIcon.setImageDrawable(DrawableUtils.getBitmapDrawable("selected.png"));
                //设置image内容描述
                selectedIcon.setContentDescription(payWayInfo.getPayType()+"-image-selected");
            } else {
                selectedIcon.setImageDrawable(DrawableUtils.getBitmapDrawable("un_selected.png"));
                // Unchecking clears the description that the checked state had set.
                selectedIcon.setContentDescription("");
            }
        }
        this.checked = checked;
    }

    public PayWayInfo getPayWayInfo() {
        return payWayInfo;
    }

    /**
     * Returns the last value given to setChecked, or false if it was never called.
     */
    public boolean isChecked() {
        return checked;
    }
}
