/*
 * Allows pull-to-refresh only while the view given to setViewGroup sits at its top; with none set,
 * the default child check applies.
 */
package com.veldezo.zendanix.sdk.base.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

/**
 * 网页下拉刷新容器：只有网页滚动到顶部时才能下拉刷新
 */
public class WebSwipeLayout extends SwipeRefreshLayout {

    private ViewGroup viewGroup;

    public WebSwipeLayout(Context context) {
        super(context);
    }

    /**
     * 设置决定能否下拉刷新的视图（通常是 WebView）
     */
    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        if (viewGroup != null) {
            // True means content remains above, which blocks the pull; both tests must be false
            // before a refresh can start.
            return viewGroup.getScrollY() > 0 || viewGroup.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
