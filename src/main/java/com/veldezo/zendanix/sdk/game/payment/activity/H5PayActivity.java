package com.veldezo.zendanix.sdk.game.payment.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldezo.zendanix.sdk.base.activity.BaseActivity;
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.view.SdkNormalWebView;
import com.veldezo.zendanix.sdk.base.view.WebActivityView;
import com.veldezo.zendanix.sdk.base.view.WebSwipeLayout;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.self.DebugLog;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the pull-to-refresh listener for the swipe layout, and onRefresh reloads the
 * current page.
 */
public class H5PayActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private WebActivityView activityView = null;
    private SdkNormalWebView webView;
    private WebSwipeLayout swipeLayout;
    private ProgressBar progressBar;
    private TextView titleView;
    private String payUrl;
    private String postData;
    private String title;
    private String payType;
    /**
     * Cleared once the flow hands off to an outside app or reaches the notify URL.
     */
    private boolean payPending = true;
    /**
     * Set only by the page through setPayResultType. The back and close buttons use it to choose
     * between reporting success directly and asking for a server-side check.
     */
    private boolean payResultSuccess = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        payType = intent.getStringExtra("pay_type");
        // A portrait request overrides the landscape setting that PayManager's parameters hold.
        boolean isPortrait = intent.getBooleanExtra("is_portrait", false);

        // Orientation errors are caught and logged, so a rejected request does not stop the page
        // from opening.
        try {
            if (isPortrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (PayManager.getInstance().payParams.isLandscapeMode) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        payUrl = intent.getStringExtra("url");
        // Defaults to true when the extra is absent, and is passed to WebActivityView as its
        // initial close flag.
        boolean isInitClose = intent.getBooleanExtra("no_left", true);
        postData = intent.getStringExtra("post_data");

        DebugLog.toLogInside("sdk内部网页title " + title + " urlInfo =" + payUrl);
        activityView = new WebActivityView(this, title, "",
                isInitClose, isPortrait ? false : PayManager.getInstance().payParams.isLandscapeMode);
        setContentView(activityView);
        titleView = activityView.getTitleView();
        initView();
    }

    private void initView() {
        swipeLayout = activityView.getSwipeLayout();
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(new int[]{0xFFF57D27});

        progressBar = activityView.getProgressBar();
        webView = activityView.getNormalWebView();
        // Exposes PayJsBridge to page scripts under the name example_sdk_bridge. Bridge methods
        // run off the UI thread, which is why the notify helpers post their work with
        // runOnUiThread.
        webView.addJavascriptInterface(new PayJsBridge(), "example_sdk_bridge");

        // These two types hide the back button and clear payPending right after starting, because
        // the payment finishes outside the page.
        if ("wechat_h5".equals(payType) || "now_upmp_alipay_h5".equals(payType)) {
            if ("wechat_h5".equals(payType)) {
                Map<String, String> headers = new HashMap<>();
                // wechat_h5 loads its URL with a Referer header instead of post data.
                headers.put("Referer", "https://pay.brand-one.example");
                webView.init(payUrl, headers);
            } else if ("now_upmp_alipay_h5".equals(payType)) {
                if (payUrl.startsWith("alipays://")) {
                    try {
                        Uri uri = Uri.parse(payUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        if (SdkThemeColors.typeThemeColors == 5) {
                            webView.init("https://pay.brand-two.example/phone/sdk_pay_h5/index.html?type=result", postData);
                        } else {
                            webView.init("https://pay.brand-one.example/phone/sdk_pay_h5/index.html?type=result", postData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If no app handles the link, startActivity throws. The user then sees a
                        // toast and the payment is reported as failed, which closes the activity.
                        Toast.makeText(H5PayActivity.this, "跳转支付宝失败，请检查是否安装APP", Toast.LENGTH_SHORT).show();
                        handlePayFailure();
                    }
                } else {
                    webView.init(payUrl, postData);
                }
            }
            activityView.getBackView().setVisibility(View.INVISIBLE);
            payPending = false;
        } else if ("now_wx_wap".equals(payType) || "h5_now_wx".equals(payType)) {
            if (payUrl.startsWith("weixin://wap/pay?")) {
                openWeChatPay(payUrl, true);
            } else {
                webView.init(payUrl, postData);
            }
        } else {
            webView.init(payUrl, postData);
            // cmb_alipay_H5 loads normally but still hides the back button.
            if ("cmb_alipay_H5".equals(payType)) {
                activityView.getBackView().setVisibility(View.INVISIBLE);
            }
        }

        swipeLayout.setViewGroup(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.toLogInside("webView url " + url);
                if (url.startsWith("alipays://")) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        // Only these two types switch to the result page after the handoff; other
                        // types stay on the current page.
                        if ("now_upmp_alipay_h5".equals(payType) || "cmb_alipay_H5".equals(payType)) {
                            if (SdkThemeColors.typeThemeColors == 5) {
                                webView.loadUrl("https://pay.brand-two.example/phone/sdk_pay_h5/index.html?type=result");
                            } else {
                                webView.loadUrl("https://pay.brand-one.example/phone/sdk_pay_h5/index.html?type=result");
                            }
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.toast(H5PayActivity.this, "跳转支付宝失败，请检查是否安装APP");
                        // alipay_h5 and now_alipay_h5 keep the page open after a failed handoff,
                        // and other types report failure and close. Returning false then leaves
                        // the URL to the WebView.
                        if (!"alipay_h5".equals(payType) && !"now_alipay_h5".equals(payType)) {
                            handlePayFailure();
                        }
                        return false;
                    }
                } else if (url.startsWith("weixin://wap/pay?")) {
                    // openWeChatPay returns false when the intent starts, so this returns true
                    // (handled) after a successful handoff and false after a failure.
                    return !openWeChatPay(url, false);
                }

                // theme 5 uses its own payment host
                if (SdkThemeColors.typeThemeColors == 5) {
                    // Reaching front_notify means the provider has redirected back. The title bar
                    // is hidden, the background is made almost transparent, and the URL is loaded
                    // explicitly before returning true.
                    if (url.startsWith("https://pay.brand-two.example/recharge_api/front_notify")) {
                        activityView.getTitleLayout().setVisibility(View.INVISIBLE);
                        webView.setBackgroundColor(0x11FFFFFF);
                        payPending = false;
                        webView.loadUrl(url);
                        return true;
                    }
                } else {
                    if (url.startsWith("https://pay.brand-one.example/recharge_api/front_notify")) {
                        activityView.getTitleLayout().setVisibility(View.INVISIBLE);
                        webView.setBackgroundColor(0x11FFFFFF);
                        payPending = false;
                        webView.loadUrl(url);
                        return true;
                    }
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page's own title replaces the title from the intent, and the refresh spinner
                // stops when loading ends.
                titleView.setText(view.getTitle());
                swipeLayout.setRefreshing(false);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setMax(100);
                // The bar hides at 100 and reappears at any lower value. For example, a new load
                // reporting 30 makes it visible again at 30.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        activityView.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button takes the success path only if the page has reported success;
                // otherwise it asks for a result check.
                if (payResultSuccess) {
                    finishPayment();
                } else {
                    confirmPayment();
                }
            }
        });

        activityView.getCloseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For these three types, close always asks for a server-side check, even if the
                // page reported success.
                if ("wechat_h5".equals(payType) || "now_upmp_alipay_h5".equals(payType) || "cmb_alipay_H5".equals(payType)) {
                    confirmPayment();
                } else {
                    if (payResultSuccess) {
                        finishPayment();
                    } else {
                        confirmPayment();
                    }
                }
            }
        });
    }

    /**
     * Opens payUrl with ACTION_VIEW, and for the WeChat types swaps to the result page: init with
     * postData when isFirst (the first load from initView), loadUrl otherwise. Returns false after
     * a successful start and true after a failure, so shouldOverrideUrlLoading negates it.
     */
    private boolean openWeChatPay(String payUrl, boolean isFirst) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(payUrl));
            startActivity(intent);
            if ("wechat_h5".equals(payType) || "now_wx_wap".equals(payType) || "h5_now_wx".equals(payType)) {
                if (SdkThemeColors.typeThemeColors == 5) {
                    if (isFirst) {
                        webView.init("https://pay.brand-two.example/phone/sdk_pay_h5/index.html?type=result", postData);
                    } else {
                        webView.loadUrl("https://pay.brand-two.example/phone/sdk_pay_h5/index.html?type=result");
                    }
                } else {
                    if (isFirst) {
                        webView.init("https://pay.brand-one.example/phone/sdk_pay_h5/index.html?type=result", postData);
                    } else {
                        webView.loadUrl("https://pay.brand-one.example/phone/sdk_pay_h5/index.html?type=result");
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(H5PayActivity.this, "跳转微信失败，请检查是否安装APP", Toast.LENGTH_SHORT).show();
            handlePayFailure();
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared only when inner debug is enabled; the WebView is always destroyed.
        if (DebugLog.enableInnerDebug) {
            destroyWebView();
        } else {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // back key is ignored on this page
    }


    /**
     * Posted to the UI thread so that bridge calls from page scripts can use it; reports success
     * to PayManager and closes the page.
     */
    private void finishPayment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.toLogInside("notifyFinish = ");
                PayManager.getInstance().onPaySuccess();
                finish();
            }
        });
    }

    /**
     * Does not finish the activity itself. It passes the order_id extra to
     * PayManager.checkPayResult and leaves any closing to that call.
     */
    private void confirmPayment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.toLogInside("notifyConfirmation = ");
                String orderId = getIntent().getStringExtra("order_id");
                PayManager.getInstance().checkPayResult(H5PayActivity.this, orderId, 0, false);
            }
        });
    }

    /**
     * Reports failure to PayManager and closes the page, posted to the UI thread like the other
     * two outcome helpers.
     */
    private void handlePayFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.toLogInside("notifyFailed = ");
                PayManager.getInstance().onPayFailure();
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // In debug mode the cache is cleared first, so the reload fetches the page again instead
        // of serving stored content.
        if (DebugLog.enableInnerDebug) {
            clear();
        }
        webView.reload();
    }

    /**
     * Methods that the checkout page's JavaScript can call through the example_sdk_bridge object.
     */
    public class PayJsBridge {
        @JavascriptInterface
        public void paymentNotify(String type) {
            DebugLog.toLogInside("paymentNotify type " + type);
            // Only the string "1" counts as success; any other value, null included, triggers a
            // result check.
            if ("1".equals(type)) {
                finishPayment();
            } else {
                confirmPayment();
            }
        }

        @JavascriptInterface
        public String getUrl() {
            DebugLog.toLogInside("getUrl urlInfo " + payUrl);
            // Gives the script an empty string instead of null when no URL was passed.
            return payUrl == null ? "" : payUrl;
        }

        @JavascriptInterface
        public void setPayResultType(boolean isPaySuccess) {
            DebugLog.toLogInside("setPayType isPaySuccess " + isPaySuccess);
            payResultSuccess = isPaySuccess;
        }

        @JavascriptInterface
        public void checkPayResult() {
            DebugLog.toLogInside("checkPayResult");
            confirmPayment();
        }

        @JavascriptInterface
        public boolean is_landscape() {
            boolean isLandscapeMode = PayManager.getInstance().payParams.isLandscapeMode;
            DebugLog.toLogInside("is_landscape = " + isLandscapeMode);
            return isLandscapeMode;
        }

        @JavascriptInterface
        public void jump_to_online_service_center(String content, String mobile) {
            // Forwards to the callback held in PayManager's parameters, passing mobile first and
            // content second.
            PayManager.getInstance().payParams.onShowOnlineServiceCenter.show(mobile, content);
        }

        /**
         * 获取sdk模式
         */
        @JavascriptInterface
        public int getSdkModel() {
            DebugLog.toLogInside("H5PayActivity getSdkModel");
            // Reads the stored value under the key skd_model, and falls back to 1 when nothing is
            // stored.
            return LocalStorageMain.getInstance(H5PayActivity.this).getInt("skd_model", 1);
        }

        /**
         * 获取客服类型
         */
        @JavascriptInterface
        public String getCustomerServiceTye() {
            DebugLog.toLogInside("SimpleWebView getCustomerServiceTye");
            // Maps the customerService setting: "3" gives "2", "2" gives "0", and anything else,
            // null included, gives "1".
            return ("3".equals(PayManager.getInstance().payParams.customerService)) ? "2" : "2".equals(PayManager.getInstance().payParams.customerService) ? "0" : "1";
        }
    }

    /**
     * Clears the cache, blanks the page, and then destroys the WebView; onDestroy calls it only in
     * debug mode.
     */
    public void destroyWebView() {
        webView.removeAllViews();

        if (webView != null) {
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.destroy();
        }
    }

    public void clear() {
        // Passing true also removes the disk cache files. onRefresh calls this only in debug mode.
        webView.clearCache(true);
    }
}
