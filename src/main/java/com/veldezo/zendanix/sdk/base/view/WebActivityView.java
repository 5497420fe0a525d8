/*
 * Builds an in-SDK web page screen in code: a white title row, a 1px divider, a thin horizontal
 * progress bar and a WebSwipeLayout holding a SdkNormalWebView that takes the remaining height.
 * The view only lays things out and attaches no listeners, so the owning screen wires back, close,
 * progress and the page through the getters. In the title row, back sits on the left and close on
 * the right, optional right text sits left of close, and the title lies between them with equal
 * margins.
 */
package com.veldezo.zendanix.sdk.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;

/**
 * SDK 内部网页的页面布局：标题栏（返回、标题、关闭）、加载进度条、可下拉刷新的网页
 */
public class WebActivityView extends LinearLayout {

    private final RelativeLayout titleLayout;
    private final ImageView backView;
    private final TextView titleView;
    private final ImageView closeView;
    private final ProgressBar progressBar;
    private final WebSwipeLayout swipeLayout;
    private final SdkNormalWebView normalWebView;

    /**
     * @param title       标题
     * @param rightText   标题栏右侧文字，为空时不显示
     * @param isInitClose 是否一开始就显示关闭按钮
     * @param isLandscape 是否横屏（横屏时标题栏矮一些）
     */
    public WebActivityView(Context context, String title, String rightText, boolean isInitClose, boolean isLandscape) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        // Landscape uses 40dp and portrait 44dp; the back and close icons are squares of this
        // height.
        int titleHeight = DrawableUtils.getDip(context, isLandscape ? 40 : 44);
        titleLayout = new RelativeLayout(context);
        titleLayout.setBackgroundColor(Color.WHITE);
        addView(titleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight));

        int iconPadding = DrawableUtils.getDip(context, 12);
        backView = new ImageView(context);
        // Generated ids let the RelativeLayout rules refer to these views, as LEFT_OF does with
        // closeView.
        backView.setId(View.generateViewId());
        setIcon(backView, "go_back2.png");
        // With 12dp padding, a 44dp portrait square leaves 20dp for the image and a 40dp landscape
        // square leaves 16dp.
        backView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(titleHeight, titleHeight);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(backView, backParams);

        closeView = new ImageView(context);
        closeView.setId(View.generateViewId());
        setIcon(closeView, "close_4.png");
        closeView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        // Hidden unless isInitClose is set; the owner can show it later through getCloseView.
        closeView.setVisibility(isInitClose ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(titleHeight, titleHeight);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(closeView, closeParams);

        // Null or empty rightText adds no view at all.
        if (!TextUtils.isEmpty(rightText)) {
            TextView rightTextView = new TextView(context);
            rightTextView.setText(rightText);
            rightTextView.setTextSize(14);
            rightTextView.setTextColor(0xFF666666);
            rightTextView.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rightParams.addRule(RelativeLayout.LEFT_OF, closeView.getId());
            titleLayout.addView(rightTextView, rightParams);
        }

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF333333);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Equal side margins keep the title centred between the back and close views.
        titleParams.leftMargin = titleHeight + DrawableUtils.getDip(context, 16);
        // For example, in portrait the margins are 44dp + 16dp = 60dp on each side, so a title
        // wider than the row minus 120dp is cut with an ellipsis.
        titleParams.rightMargin = titleHeight + DrawableUtils.getDip(context, 16);
        // Added last, so the title draws above the icons and the right text wherever they overlap.
        titleLayout.addView(titleView, titleParams);

        View divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        // Height 1 is in pixels, not dp, so the line stays one pixel thick at every density.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        // The horizontal style must be passed to this constructor; a max of 100 matches WebView's
        // progress values.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 2)));

        swipeLayout = new WebSwipeLayout(context);
        normalWebView = new SdkNormalWebView(context);
        swipeLayout.addView(normalWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the page all the height below the progress bar.
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * A missing image leaves the view without a drawable, but its size and padding stay the same.
     */
    private static void setIcon(ImageView imageView, String name) {
        Drawable drawable = DrawableUtils.getBitmapDrawable(name);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public View getTitleLayout() {
        return titleLayout;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getBackView() {
        return backView;
    }

    public View getCloseView() {
        return closeView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public WebSwipeLayout getSwipeLayout() {
        return swipeLayout;
    }

    /**
     * This is the view to load pages into; it is already placed inside the swipe layout.
     */
    public SdkNormalWebView getNormalWebView() {
        return normalWebView;
    }
}
