/*
 * Binds VoucherInfo entries to rows built entirely in code and tracks one highlighted row.
 * createItemViews builds a row once and stores its child views in an ItemViews tag. getView reuses
 * that tag on recycled rows and fills the text, background and check icon from the voucher and
 * from selectedPosition. A tap writes selectedPosition, redraws every row and then tells the
 * listener; clearSelection resets it. The highlight is kept only as an index, so it does not
 * follow a voucher when the list changes.
 */
package org.dalrario.pa.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;

import org.dalrario.pa.bean.VoucherInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The voucher list. One row a voucher: face value, name, minimum amount and validity, with the
 * selection mark on the right. Tapping a row highlights it and reports its position. The list
 * passed in is kept as is, so pages added to it later show after notifyDataSetChanged.
 */
public class VoucherAdapter extends BaseAdapter {

    /**
     * position is the index in the voucher list.
     */
    public interface VoucherAdapterListener {
        void onItemSelected(int position);
    }

    private Context context;
    private ArrayList<VoucherInfo> vouchers;
    private VoucherAdapterListener listener;
    /**
     * The pattern drops trailing zeros and keeps at most two decimals: 10.0 shows as "10" and 9.5
     * as "9.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.##");

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public VoucherAdapter(Context context, ArrayList<VoucherInfo> vouchers, VoucherAdapterListener listener) {
        this.context = context;
        this.vouchers = vouchers;
        this.listener = listener;
    }

    /**
     * 取消选中
     */
    public void clearSelection() {
        // Redraws every row so the card that was highlighted loses its colour and check icon; the
        // listener is not told.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vouchers == null ? 0 : vouchers.size();
    }

    @Override
    public VoucherInfo getItem(int position) {
        return vouchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViews itemViews;
        // Only views carrying an ItemViews tag were built by createItemViews, so any other view is
        // rebuilt rather than cast.
        if (convertView != null && convertView.getTag() instanceof ItemViews) {
            itemViews = (ItemViews) convertView.getTag();
        } else {
            itemViews = createItemViews();
        }
        VoucherInfo voucherInfo = getItem(position);
        // Every bound property below is set in both of its branches, because a recycled row still
        // shows the values of the voucher it displayed before.
        boolean selected = position == selectedPosition;

        // The card background is the only colour that changes with selection.
        itemViews.card.setBackground(DrawableUtils.draw(context, selected ? 0xfffff1e6 : 0xfff5f5f5, 6));
        itemViews.amountText.setText("￥" + decimalFormat.format(voucherInfo.getAmount()));
        itemViews.nameText.setText(voucherInfo.getName());
        // Example: a minimum of 50 shows "满50元可用", and a minimum of 0 or less shows "无门槛".
        if (voucherInfo.getMinAmount() > 0) {
            itemViews.conditionText.setText("满" + voucherInfo.getMinAmount() + "元可用");
        } else {
            itemViews.conditionText.setText("无门槛");
        }
        // A voucher with no end time hides the line instead of leaving an empty gap; reused rows
        // get the line visible again in the other branch.
        if (TextUtils.isEmpty(voucherInfo.getEndTime())) {
            itemViews.endTimeText.setVisibility(View.GONE);
        } else {
            itemViews.endTimeText.setVisibility(View.VISIBLE);
            itemViews.endTimeText.setText("有效期至 " + voucherInfo.getEndTime());
        }
        itemViews.checkIcon.setImageDrawable(DrawableUtils.getBitmapDrawable(selected ? "selected.png" : "un_selected.png"));
        // The description is set in both states so that a reused row does not keep the selected
        // label.
        itemViews.checkIcon.setContentDescription(selected ? "voucher-image-selected" : "");

        // A new listener is attached on every bind, so a tap reports the position of this bind and
        // not the one the reused row showed before.
        itemViews.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is recorded and redrawn before the listener runs, so the listener
                // sees the row already selected and can call clearSelection to undo it.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
        return itemViews.root;
    }

    /**
     * 创建一行的视图：外层留出 8dp 的行间距，里面是圆角的卡片
     */
    private ItemViews createItemViews() {
        ItemViews itemViews = new ItemViews();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, 0, 0, DrawableUtils.getDip(context, 8));
        // The row is 76dp tall and its 8dp bottom padding forms the gap between rows, which leaves
        // 68dp for the card.
        root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 76)));
        itemViews.root = root;

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        itemViews.card = card;

        // 面额
        TextView amountText = new TextView(context);
        amountText.setGravity(Gravity.CENTER);
        amountText.setTextSize(20);
        amountText.setTypeface(Typeface.DEFAULT_BOLD);
        amountText.setTextColor(0xffff0000);
        card.addView(amountText, new LinearLayout.LayoutParams(DrawableUtils.getDip(context, 90), LinearLayout.LayoutParams.MATCH_PARENT));
        itemViews.amountText = amountText;

        LinearLayout middleLayout = new LinearLayout(context);
        middleLayout.setOrientation(LinearLayout.VERTICAL);
        middleLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 gives the middle column all the width left after the 90dp
        // amount column and the 14dp icon with its two 10dp margins.
        card.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        // 名称
        TextView nameText = new TextView(context);
        nameText.setTextSize(14);
        nameText.setTextColor(0xff333333);
        nameText.setSingleLine(true);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        middleLayout.addView(nameText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        itemViews.nameText = nameText;

        // 使用门槛
        TextView conditionText = new TextView(context);
        conditionText.setTextSize(11);
        conditionText.setTextColor(0xff999999);
        LinearLayout.LayoutParams conditionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        conditionParams.setMargins(0, DrawableUtils.getDip(context, 2), 0, 0);
        middleLayout.addView(conditionText, conditionParams);
        itemViews.conditionText = conditionText;

        // 有效期
        TextView endTimeText = new TextView(context);
        endTimeText.setTextSize(11);
        endTimeText.setTextColor(0xff999999);
        middleLayout.addView(endTimeText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        itemViews.endTimeText = endTimeText;

        // 选中标记
        ImageView checkIcon = new ImageView(context);
        LinearLayout.LayoutParams checkIconParams = new LinearLayout.LayoutParams(DrawableUtils.getDip(context, 14), DrawableUtils.getDip(context, 14));
        checkIconParams.setMargins(DrawableUtils.getDip(context, 10), 0, DrawableUtils.getDip(context, 10), 0);
        card.addView(checkIcon, checkIconParams);
        itemViews.checkIcon = checkIcon;

        // getView checks for this tag to reuse the row later.
        root.setTag(itemViews);
        return itemViews;
    }

    /**
     * Holds one row's child views so that rebinding needs no view lookups.
     */
    private static class ItemViews {
        LinearLayout root;
        LinearLayout card;
        TextView amountText;
        TextView nameText;
        TextView conditionText;
        TextView endTimeText;
        ImageView checkIcon;
    }
}
