/*
 * Stacks a title bar and a content view, both supplied by the subclass, in a vertical layout, and
 * forwards title and icon settings to that bar. Both hooks run inside this constructor, before the
 * subclass's own field initialisers and constructor body, so they can use context but not the
 * subclass's fields. Every setter does nothing when initTitleBar returned null.
 */
package com.veldezo.zendanix.sdk.base.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtil;

/**
 * 弹窗内容的通用布局：上方是子类给出的标题栏（40dp），下方是子类给出的内容区，占满剩余高度。
 * 构造方法中先给 context 赋值，再依次调用 initTitleBar() 和 initContent()。
 */
public abstract class DialogCommonLayout extends LinearLayout {
    protected Context context;
    private TitleBar titleBar;

    public DialogCommonLayout(Context context) {
        super(context);
        // Set before the hooks run, because they build their views with it.
        this.context = context;
        setOrientation(VERTICAL);
        titleBar = initTitleBar();
        if (titleBar != null) {
            addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 40)));
        }
        View content = initContent();
        if (content != null) {
            // Height 0 with weight 1 gives the content all the height the 40dp bar leaves.
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /**
     * @return 标题栏，为 null 时不显示标题栏
     */
    protected abstract TitleBar initTitleBar();

    /**
     * @return 内容区
     */
    protected abstract View initContent();

    public void setTitle(String title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void setTitleSize(float size) {
        if (titleBar != null) {
            titleBar.setTitleSize(size);
        }
    }

    public void setCloseIconVisible(boolean visible) {
        if (titleBar != null) {
            titleBar.setCloseIconVisible(visible);
        }
    }

    public void setBackIconVisible(boolean visible) {
        if (titleBar != null) {
            titleBar.setBackIconVisible(visible);
        }
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        if (titleBar != null) {
            titleBar.setOnCloseClickListener(listener);
        }
    }
}
