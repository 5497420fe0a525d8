/*
 * Builds a bar with a fixed layout: the title fills the whole bar and centres its text, and the
 * back and close icons sit on top of it at the left and right edges. init runs from the
 * constructor, so the protected views exist before any subclass constructor body, which may
 * restyle them. Callers can change the text, the size, icon visibility and the close click; no
 * method sets a click on the back icon.
 */
package com.veldezo.zendanix.sdk.base.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtil;

/**
 * 标题栏：主题色背景，居中标题，左侧返回图标（默认隐藏），右侧关闭图标。
 */
public class TitleBar extends RelativeLayout {
    protected Context context;
    protected TextView titleText;
    protected ImageView backIcon;
    protected ImageView closeIcon;

    public TitleBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        // The colour is read once here, so a bar that already exists keeps the colour it was built
        // with.
        setBackgroundColor(SdkThemeColors.getViewBgColor());

        titleText = new TextView(context);
        // The title is added first and spans the whole bar, so the icons added later draw above
        // it. No margin keeps a long title clear of the icons.
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(18);
        titleText.setTextColor(Color.WHITE);
        titleText.setSingleLine(true);
        addView(titleText, titleParams);

        //返回按钮
        backIcon = new ImageView(context);
        backIcon.setImageDrawable(DrawableUtil.getBitmapDrawable("go_back2.png"));
        // A 30dp square with 8dp padding on each side leaves 14dp for the image.
        LayoutParams backParams = new LayoutParams(DrawableUtil.getDip(context, 30), DrawableUtil.getDip(context, 30));
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        backParams.setMargins(DrawableUtil.getDip(context, 12), 0, 0, 0);
        backIcon.setPadding(DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8));
        // Hidden by default; setBackIconVisible(true) shows it.
        backIcon.setVisibility(GONE);
        addView(backIcon, backParams);

        //关闭按钮
        closeIcon = new ImageView(context);
        closeIcon.setImageDrawable(DrawableUtil.getBitmapDrawable("close_4.png"));
        LayoutParams closeParams = new LayoutParams(DrawableUtil.getDip(context, 30), DrawableUtil.getDip(context, 30));
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        closeParams.addRule(CENTER_VERTICAL);
        closeParams.setMargins(0, 0, DrawableUtil.getDip(context, 12), 0);
        closeIcon.setPadding(DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8));
        addView(closeIcon, closeParams);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * @param size 字号（sp）
     */
    public void setTitleSize(float size) {
        // Replaces the 18sp that init sets.
        titleText.setTextSize(size);
    }

    public void setBackIconVisible(boolean visible) {
        backIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCloseIconVisible(boolean visible) {
        closeIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        // Replaces any earlier listener, and null clears it.
        closeIcon.setOnClickListener(listener);
    }
}
