/*
 * Stacks a dark title text, a lighter grey content text and a 1dip grey line vertically.
 * setTitleAndContent replaces both texts after construction.
 */
package org.dalrario.pa.deduction;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;

public class TitleContentView extends LinearLayout {

    private Context context;
    /**
     * Used only for the initial text in init. setTitleAndContent updates the views and leaves
     * these fields empty.
     */
    private String title = "";
    private String content = "";
    private TextView titleView;
    private TextView contentView;

    public TitleContentView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    /**
     * Works only after the constructor has run init, which creates both text views.
     */
    public void setTitleAndContent(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 12dip above and 8dip below the title, then 12dip below the content, separate the texts
        // from each other and from the divider.
        titleView.setPadding(0, DrawableUtils.getDip(context, 12), 0, DrawableUtils.getDip(context, 8));
        titleView.setTextSize(10);
        titleView.setTextColor(0xff343434);
        titleView.setText(title);
        addView(titleView, titleParams);

        contentView = new TextView(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentView.setPadding(0, 0, 0, DrawableUtils.getDip(context, 12));
        contentView.setTextSize(10);
        contentView.setTextColor(0xff999999);
        contentView.setText(content);
        addView(contentView, contentParams);

        TextView divider = new TextView(context);
        // A full-width, 1dip-tall view acts as the bottom divider line.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 1));
        divider.setBackgroundColor(0xffeeeeee);
        addView(divider, dividerParams);

    }
}
