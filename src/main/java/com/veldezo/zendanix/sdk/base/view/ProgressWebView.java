/*
 * Adds a 2dp horizontal ProgressBar as a child of the WebView itself and drives it from the page's
 * load progress. The chrome client shows and updates the bar below 100 and hides it at 100.
 * onScrollChanged moves the bar with the scroll offset so it stays at the top of the visible area.
 */
package com.veldezo.zendanix.sdk.base.view;

import android.content.Context;
import android.util.TypedValue;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带细进度条的 WebView，进度由 WebChromeClient 更新，加载完成后隐藏。
 */
public class ProgressWebView extends WebView {
    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
        // WebView lays out children with AbsoluteLayout params, so x and y are positions in page
        // content.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);
        // This client is the only source of progress updates; replacing it through
        // setWebChromeClient later leaves the bar frozen.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; a later load that reports a lower value shows it
                // again.
                if (newProgress >= 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    if (progressBar.getVisibility() != VISIBLE) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * 页面滚动时让进度条停在可见区域顶部。
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // Placing the bar at the scroll offset cancels out the scroll: for example, after
        // scrolling 300px down it sits at y 300, the visible top.
        params.x = l;
        params.y = t;
        progressBar.setLayoutParams(params);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
