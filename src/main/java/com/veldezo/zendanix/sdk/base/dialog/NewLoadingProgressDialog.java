/*
 * Shows a small loading box with a spinner, a message and an optional cancel link, and shares one
 * instance per context. getInstance returns the last dialog while it is still reachable and was
 * built for the same context; otherwise it builds a new one and remembers it only weakly. Callers
 * set the text and the cancel behaviour, then use show and close through ProgressView. show does
 * nothing for a finishing activity, and close dismisses only a dialog that is showing, so a close
 * without a show does nothing.
 */
package com.veldezo.zendanix.sdk.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.view.ProgressView;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;

import java.lang.ref.WeakReference;

/**
 * 网络请求的加载框
 */
public class NewLoadingProgressDialog extends Dialog implements ProgressView {

    /**
     * Held weakly, so this static does not keep the owner context alive; once the dialog is
     * collected, getInstance builds a new one.
     */
    private static WeakReference<NewLoadingProgressDialog> instance;

    private final Context ownerContext;
    private final TextView contentView;
    private final TextView cancelView;

    private NewLoadingProgressDialog(Context context) {
        super(context);
        this.ownerContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // Starts uncancellable, so back cannot dismiss it until setShowCancel(true).
        setCancelable(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding, sizes and radius are given in dp and turned into pixels by
        // DrawableUtils.getDip.
        int padding = DrawableUtils.getDip(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(DrawableUtils.getDip(context, 8));
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(DrawableUtils.getDip(context, 28), DrawableUtils.getDip(context, 28)));

        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(14);
        contentView.setText("加载中...");
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.leftMargin = DrawableUtils.getDip(context, 12);
        layout.addView(contentView, contentParams);

        cancelView = new TextView(context);
        cancelView.setTextColor(0xFFBFBFBF);
        cancelView.setTextSize(14);
        cancelView.setText("取消");
        // Hidden until setShowCancel(true). A tap calls close, which dismisses rather than
        // cancels, so no cancel listener is run.
        cancelView.setVisibility(View.GONE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cancelParams.leftMargin = DrawableUtils.getDip(context, 16);
        layout.addView(cancelView, cancelParams);

        setContentView(layout);
        // A transparent window leaves only the rounded dark box visible.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 获取加载框，同一个页面共用一个
     */
    public static synchronized NewLoadingProgressDialog getInstance(Context context) {
        NewLoadingProgressDialog dialog = instance == null ? null : instance.get();
        // Contexts are compared by identity: for example, after a second activity asks for a
        // dialog, the first activity's dialog is replaced and no longer returned.
        if (dialog == null || dialog.ownerContext != context) {
            dialog = new NewLoadingProgressDialog(context);
            instance = new WeakReference<>(dialog);
        }
        return dialog;
    }

    /**
     * 设置提示文字
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * 是否显示取消按钮（显示时返回键也可关闭）
     */
    public void setShowCancel(boolean showCancel) {
        cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // The back key follows the cancel link, so both are on or both are off.
        setCancelable(showCancel);
    }

    @Override
    public void show() {
        // A finishing activity cannot take a new dialog window, so the call returns without
        // showing anything.
        if (ownerContext instanceof Activity && ((Activity) ownerContext).isFinishing()) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            // A context without a window (not an Activity) cannot show a dialog.
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        try {
            // Dismisses only a dialog that is showing. Any exception is printed and swallowed, so
            // close never throws.
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
