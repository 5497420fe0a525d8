/*
 * Builds one horizontal row of a payment-method list from a PayWayInfo, branching on its pay type
 * string. A "manualpay" row starts with a hint text and ends with an arrow. Every other row starts
 * with a 30dp icon and ends with a selection mark that setChecked swaps between two images.
 * "wanyoubi" rows show the balance passed in, "daijinquan" rows carry a right-aligned voucher text
 * that setTipText rewrites later, and lastUsed adds a grey tip after the name. All children are
 * added in init from the constructor, so their left-to-right order is the order of the addView
 * calls.
 */
package org.dalrario.pa.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtil;
import org.dalrario.pa.bean.PayWayInfo;

public class PayWayItemView extends LinearLayout {
    private Context context;
    private PayWayInfo payWayInfo;
    private boolean showDivider;
    private boolean selected;
    private ImageView selectionIcon;
    private boolean lastUsed;
    private int balance;
    private TextView tipsText;
    /**
     * Every field is assigned before init runs, since init reads payWayInfo, showDivider, balance
     * and lastUsed to choose which children to add.
     */
    public PayWayItemView(Context context, PayWayInfo payWayInfo, boolean showDivider, int balance, boolean lastUsed) {
        super(context);
        this.context = context;
        this.payWayInfo = payWayInfo;
        this.showDivider = showDivider;
        this.balance = balance;
        this.lastUsed = lastUsed;
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(DrawableUtil.getDip(getContext(), 10), 0, 0, 0);

        // Pay types are compared by calling equals on getPayType, so a null type throws here
        // before any child is added.
        if (payWayInfo.getPayType().equals("manualpay")){
            TextView bigHint = new TextView(context);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The negative 6dp right margin cancels the name's 6dp left margin, so the hint and
            // the name read as one phrase: 6 + (-6) = 0dp gap.
            layoutParams.setMargins(0, 0, DrawableUtil.getDip(getContext(), -6), 0);
            bigHint.setGravity(Gravity.CENTER_VERTICAL);
            bigHint.setText("大额支付，选择");
            bigHint.setTextSize(12);
            bigHint.setTextColor(0xFF333333);
            addView(bigHint, layoutParams);
        } else {
            ImageView wayIcon = new ImageView(context);
            Drawable wayIconDrawable = DrawableUtil.getBitmapDrawable(payWayInfo.getIconName());
            LinearLayout.LayoutParams iconParams =
                    new LinearLayout.LayoutParams(DrawableUtil.getDip(getContext(), 30), DrawableUtil.getDip(getContext(), 30));
            iconParams.setMargins(0, DrawableUtil.getDip(context, 10), DrawableUtil.getDip(context, 10), DrawableUtil.getDip(context, 10));
            wayIcon.setImageDrawable(wayIconDrawable);
            addView(wayIcon, iconParams);
        }

        TextView wayName = new TextView(context);
        LinearLayout.LayoutParams nameParams = null;
        // Exactly one of the name and the last-used tip gets weight 1 and fills the leftover
        // width, which pushes the trailing icon to the row's right end; with lastUsed the name
        // wraps its text and the tip takes the slack.
        if (lastUsed){
            nameParams =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        } else {
            nameParams =
                    new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        }
        nameParams.setMargins(DrawableUtil.getDip(getContext(), 6), 0, 0, 0);
        wayName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        if (payWayInfo.getPayType().equals("wanyoubi")) {
            // For example, a balance of 120 is appended in brackets after the name; other types
            // show the name alone.
            wayName.setText(payWayInfo.getName() + "（ 剩余" + balance + " ）");
        } else {
            wayName.setText(payWayInfo.getName());
        }
        wayName.setTextSize(12);
        if (payWayInfo.getPayType().equals("manualpay")){
            wayName.setTextColor(SdkThemeColors.getTextColor());
        } else {
            wayName.setTextColor(0xFF333333);
        }
        addView(wayName, nameParams);

        if (lastUsed){
            TextView lastUsedTip = new TextView(context);
            LinearLayout.LayoutParams lastUsedParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lastUsedParams.setMargins(DrawableUtil.getDip(getContext(), 6), 0, 0, 0);
            lastUsedTip.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            lastUsedTip.setText("(上次使用)");
            lastUsedTip.setTextSize(12);
            lastUsedTip.setTextColor(0xFFCACACA);
            addView(lastUsedTip, lastUsedParams);
        }

        // The voucher text also has weight 1, so on a daijinquan row it splits the leftover width
        // evenly with the name or last-used tip, and its right gravity keeps it next to the
        // selection mark.
        if (payWayInfo.getPayType().equals("daijinquan")){
            tipsText = new TextView(context);
            LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tipsText.setPadding(0, 0, DrawableUtil.getDip(context, 2), 0);
            tipsText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // A voucher count of exactly "0" shows the plain no-voucher text in the grey set
            // below; any other count is wrapped in an orange font tag so only that phrase changes
            // color.
            if ("0".equals(UserInfoManager.getUserInfo(context).getVouchers())){
                tipsText.setText("无劵可用");
            } else {
                String tipMsg = "<font color=\"#ED741E\"> " +UserInfoManager.getUserInfo(context).getVouchers()+"张可用</font>";
                tipsText.setText(Html.fromHtml(tipMsg));
            }

            tipsText.setTextSize(12);
            tipsText.setTextColor(0xFFCACACA);
            addView(tipsText, tipsParams);
        }

        if (payWayInfo.getPayType().equals("manualpay")){
            ImageView arrowIcon = new ImageView(context);
            arrowIcon.setImageDrawable(DrawableUtil.getBitmapDrawable("go.png"));
            LinearLayout.LayoutParams arrowParams =
                    new LinearLayout.LayoutParams(DrawableUtil.getDip(context, 14), DrawableUtil.getDip(context, 14));
            arrowParams.setMargins(0, 0, DrawableUtil.getDip(getContext(), 10), 0);
            addView(arrowIcon, arrowParams);
        } else {
            // Only non-manualpay rows get selectionIcon; it stays null on manualpay rows, which
            // setChecked relies on.
            selectionIcon = new ImageView(context);
            selectionIcon.setImageDrawable(DrawableUtil.getBitmapDrawable("un_selected.png"));
            LinearLayout.LayoutParams selectionParams =
                    new LinearLayout.LayoutParams(DrawableUtil.getDip(context, 14), DrawableUtil.getDip(context, 14));
            selectionParams.setMargins(0, 0, DrawableUtil.getDip(getContext(), 10), 0);
            addView(selectionIcon, selectionParams);
        }


        // Pay types not listed here leave the row with no content description.
        if (payWayInfo.getPayType().equals("daijinquan")){
            setContentDescription("payment-daijinjuan");
        } else if (payWayInfo.getPayType().equals("wanyoubi")){
            setContentDescription("payment-wanyoubi");
        } else if (payWayInfo.getPayType().equals("manualpay")){
            setContentDescription("payment-manualpay");
        } else if (payWayInfo.getPayType().equals("nowwxpay")){
            setContentDescription("payment-now-wechat");
        } else if (payWayInfo.getPayType().equals("alipay_wap")){
            setContentDescription("payment-alipay-wap");
        } else if (payWayInfo.getPayType().equals("alipay_h5")){
            setContentDescription("payment-alipay-h5");
        } else if (payWayInfo.getPayType().equals("upmp2")){
            setContentDescription("payment-upmp");
        }

        // The divider is a 1dp-wide full-height bar appended after the selection mark or arrow.
        if (showDivider) {
            TextView divider = new TextView(context);
            RelativeLayout.LayoutParams dividerParams =
                    new RelativeLayout.LayoutParams(DrawableUtil.getDip(context, 1), LayoutParams.MATCH_PARENT);
            divider.setBackgroundColor(0xFFC1C1C1);
            addView(divider, dividerParams);
        }
    }

    /**
     * On a manualpay row there is no icon to swap, so only the selected flag changes; isChecked
     * reports that flag either way.
     */
    public void setChecked(boolean selected) {
        if (selectionIcon != null) {
            if (selected) {
                selectionIcon.setImageDrawable(DrawableUtil.getBitmapDrawable("selected.png"));
            } else {
                selectionIcon.setImageDrawable(DrawableUtil.getBitmapDrawable("un_selected.png"));
            }
        }
        this.selected = selected;
    }

    public PayWayInfo getPayWayInfo() {
        return payWayInfo;
    }

    public boolean isChecked() {
        return selected;
    }

    /**
     * Only daijinquan rows have tipsText. On other rows this does nothing. "0" restores the
     * voucher count, or the no-voucher text when there are none; any other value shows it as a
     * deduction, e.g. "5" gives "-5元".
     */
    public void setTipText(String tipStr){
        if (tipsText != null){
            if (!"0".equals(tipStr)){
                String tipMsg = "<font color=\"#ED741E\"> -"+ tipStr + "元</font>";
                tipsText.setText(Html.fromHtml(tipMsg));
            } else if ("0".equals(UserInfoManager.getUserInfo(context).getVouchers())){
                tipsText.setText("无劵可用");
            } else {
                String tipMsg = "<font color=\"#ED741E\"> " +UserInfoManager.getUserInfo(context).getVouchers()+"张可用</font>";
                tipsText.setText(Html.fromHtml(tipMsg));
            }
        }
    }

}
