/*
 * Builds a full-width vertical block of a dark title line, a lighter grey content line and a 1dp
 * light-grey rule beneath them, centered horizontally. The constructor creates all three children
 * at once, so setTitleAndContent can be called any time after construction to replace both texts.
 */
package org.dalrario.pa.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtil;

public class PayTipsView extends LinearLayout {
    private String title;
    private String content;
    private TextView titleView;
    private TextView contentView;
    private Context context;
    public PayTipsView(Context context) {
        super(context);
        // Both fields start empty because init, called just after, passes them to setText as the
        // first text of each line.
        title = "";
        content = "";
        this.context = context;
        init(context);
    }

    /**
     * Replaces both texts at once; to keep one of them unchanged, pass its current text again.
     */
    public void setTitleAndContent(String title, String content){
        titleView.setText(title);
        contentView.setText(content);
    }

    private void init(Context context){
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setPadding(0, DrawableUtil.getDip(context, 12), 0, DrawableUtil.getDip(context, 8));
        titleView.setTextSize(10);
        titleView.setTextColor(0xFF343434);
        titleView.setText(title);
        addView(titleView, titleParams);

        contentView = new TextView(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setPadding(0, 0, 0, DrawableUtil.getDip(context, 12));
        contentView.setTextSize(10);
        contentView.setTextColor(0xFF999999);
        contentView.setText(content);
        addView(contentView, contentParams);

        // A TextView with no text serves only as the rule: its 1dp height and background color
        // draw the line.
        TextView bottomLine = new TextView(context);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 1));
        bottomLine.setBackgroundColor(0xFFC1C1C1);
        addView(bottomLine, lineParams);
    }
}
