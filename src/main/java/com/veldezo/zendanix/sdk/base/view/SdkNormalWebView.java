/*
 * Sets up a WebView with JavaScript, DOM storage and a wide viewport for SDK pages. Its two init
 * methods load a URL either with extra headers or as a POST, and both do nothing for an empty URL.
 */
package com.veldezo.zendanix.sdk.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * SDK 内部网页使用的 WebView
 */
public class SdkNormalWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public SdkNormalWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * 带请求头加载页面
     */
    public void init(String url, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Null or empty headers fall back to a plain load without extra headers.
        if (headers == null || headers.isEmpty()) {
            loadUrl(url);
        } else {
            loadUrl(url, headers);
        }
    }

    /**
     * 有 postData 时以 POST 提交，否则直接加载页面
     */
    public void init(String url, String postData) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(postData)) {
            loadUrl(url);
        } else {
            // The body is sent as its UTF-8 bytes exactly as given, for example "a=1&b=2", so
            // callers must form-encode it themselves.
            postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        }
    }
}
