/*
 * Builds a single-line text input inside a white box with a border, with an optional icon from
 * assets on its left. The box draws the border and the padding, so the EditText's own background
 * and padding are removed. Callers reach the input through getEditText.
 */
package com.veldezo.zendanix.sdk.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;

/**
 * 带左侧图标的输入框
 */
public class EditLayout extends LinearLayout {

    private final EditText editText;

    /**
     * @param iconName 图标的图片名（assets 中），为空时不显示图标
     * @param iconSize 图标边长(px)
     */
    public EditLayout(Context context, String iconName, int iconSize) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DrawableUtils.getDip(context, 8);
        setPadding(padding, 0, padding, 0);
        // A 1dp grey stroke with 4dp corners is drawn behind both the icon and the input.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(DrawableUtils.getDip(context, 1), 0xFFDDDDDD);
        background.setCornerRadius(DrawableUtils.getDip(context, 4));
        setBackground(background);

        if (!TextUtils.isEmpty(iconName)) {
            ImageView iconView = new ImageView(context);
            Drawable icon = DrawableUtils.getBitmapDrawable(iconName);
            // If the image is missing, the ImageView stays empty but still takes iconSize plus the
            // 6dp gap.
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // iconSize is used as pixels, while margins and padding go through getDip, so callers
            // convert the icon size themselves.
            LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
            iconParams.rightMargin = DrawableUtils.getDip(context, 6);
            addView(iconView, iconParams);
        }

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setPadding(0, 0, 0, 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 gives the input all the width left after the padding and the icon.
        addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public EditText getEditText() {
        return editText;
    }
}
