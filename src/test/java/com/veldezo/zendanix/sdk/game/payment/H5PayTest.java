/*
 * Checks H5PayActivity, which shows an order's payment page in a web view, offers the page a
 * JavaScript bridge, and turns page notices, order checks and navigation into codes for the host.
 * Tests either reach it through the payment screen, so the server holds a real order, or start it
 * directly with the url, pay_type, order_id and is_portrait extras. In these tests 1 marks
 * success, 2 marks a payment app that could not be opened and 4 marks an order still unpaid when
 * reported.
 */
package com.veldezo.zendanix.sdk.game.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.base.share.TjUtils;
import com.veldezo.zendanix.sdk.base.view.SdkNormalWebView;
import com.veldezo.zendanix.sdk.base.view.WebActivityView;
import com.veldezo.zendanix.sdk.base.view.WebSwipeLayout;
import com.veldezo.zendanix.sdk.game.HostFixture;
import com.veldezo.zendanix.sdk.game.payment.activity.H5PayActivity;
import com.veldezo.zendanix.sdk.game.payment.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class H5PayTest extends HostFixture {

    private static final String RESULT_PAGE = "https://pay.brand-one.example/phone/sdk_pay_h5/index.html?type=result";

    /** The program's way in: pay -> payment screen -> the only (H5) way -> confirm -> H5PayActivity. */
    private H5PayActivity openThroughPayScreen(String code) {
        login("u1", "13800000000", "1");
        server.addUser("u1", 0, "123456", "13800000000");
        server.addPayWay("31", "微信支付", code, 0, 1);
        // The server answers the order with this uri carrying the new order id, and H5PayActivity
        // loads it.
        server.setOrderFields("31", Collections.singletonMap("uri", "/h5/pay?id={order_id}"));
        new PayPlugin().pay(host, payParams(12), callback);
        PayActivity pay = startNext(PayActivity.class);
        waitUntil(() -> content(pay) != null && texts(content(pay)).contains("确认支付"));
        tap(find(content(pay), "确认支付"));
        // Confirm starts H5PayActivity only after the server answers, so the test waits for that
        // start before building the activity.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return startNext(H5PayActivity.class);
    }

    /** H5PayActivity as a handler starts it, after PayPlugin.pay set PayManager's params and callback. */
    private H5PayActivity open(String payType, String url, String orderId) {
        return open(payType, url, orderId, false);
    }

    /** noApps: no activity answers the intents that the page starts (Robolectric sees no manifest here). */
    private H5PayActivity open(String payType, String url, String orderId, boolean noApps) {
        login("u1", "13800000000", "1");
        // Activity checks are off while pay starts the payment screen. That start is then
        // discarded, so the test builds H5PayActivity itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        new PayPlugin().pay(host, payParams(12), callback);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With noApps true, Robolectric's activity check makes a start that no activity resolves
        // fail, as when the payment app is missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(noApps);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5PayActivity.class)
                .putExtra("url", url).putExtra("pay_type", payType)
                .putExtra("order_id", orderId).putExtra("is_portrait", true);
        return Robolectric.buildActivity(H5PayActivity.class, intent).setup().get();
    }

    private static WebActivityView page(H5PayActivity activity) {
        // The page view is the content view's first child.
        return (WebActivityView) ((android.view.ViewGroup) content(activity)).getChildAt(0);
    }

    private static H5PayActivity.PayJsBridge bridge(H5PayActivity activity) {
        // The test calls the bridge's methods directly, as the page's JavaScript would.
        return (H5PayActivity.PayJsBridge) shadowOf(page(activity).getNormalWebView())
                .getJavascriptInterface("example_sdk_bridge");
    }

    private static boolean override(H5PayActivity activity, String url) {
        WebView webView = page(activity).getNormalWebView();
        // Calls the client's hook directly, as the web view would before loading url; true means
        // the activity handled the URL itself.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void wechatH5WayShowsThePageWithRefererAndBridgeAndNotifyOneIsSuccess() {
        H5PayActivity h5 = openThroughPayScreen("wechat_h5");
        WebActivityView view = page(h5);
        SdkNormalWebView webView = view.getNormalWebView();
        String orderId = server.lastOrderId();
        // The page loads the server's uri for this order and sends a Referer header naming the
        // payment site.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/h5/pay?id=" + orderId));
        assertEquals("https://pay.brand-one.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertNotNull(view.getTitleView());
        // For wechat_h5 the back view is hidden and the close view is shown. A refresh reloads the
        // page once.
        assertEquals(View.INVISIBLE, view.getBackView().getVisibility());
        assertEquals(View.VISIBLE, view.getCloseView().getVisibility());
        assertNotNull(view.getProgressBar());
        assertTrue(view.getSwipeLayout() instanceof WebSwipeLayout);
        h5.onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // A notify of 1 is success: the activity closes, and 1 follows the payment screen's 8.
        bridge(h5).paymentNotify("1");
        waitUntil(h5::isFinishing);
        assertEquals(Arrays.asList(8, 1), codes);
    }

    @Test
    public void bridgeAnswersFromConfigAndStorageAndBackFinishesOnceThePageReportedSuccess() {
        H5PayActivity h5 = open("alipay_h5", "http://pay.sdk-service.example/h5/a", "SO9");
        H5PayActivity.PayJsBridge bridge = bridge(h5);
        // The bridge returns the url extra and not landscape, since is_portrait was true. It reads
        // skd_model from LocalStorageMain on each call: 1 before the put, 2 after.
        assertEquals("http://pay.sdk-service.example/h5/a", bridge.getUrl());
        assertFalse(bridge.is_landscape());
        assertEquals(1, bridge.getSdkModel());
        LocalStorageMain.getInstance(h5).putInt("skd_model", 2);
        assertEquals(2, bridge.getSdkModel());
        assertEquals(View.VISIBLE, page(h5).getBackView().getVisibility());

        // Once the page has reported success, back closes with 1 and no order check. There is no 8
        // because the payment screen was never built here.
        bridge.setPayResultType(true);
        page(h5).getBackView().performClick();
        assertTrue(h5.isFinishing());
        assertEquals(Arrays.asList(1), codes);
        assertNull(server.lastRequest("check_order_status"));
    }

    @Test
    public void checkFindingThePaidOrderReportsSuccessAndCloses() {
        H5PayActivity h5 = openThroughPayScreen("wechat_h5");
        // The server now counts the order as paid, so the bridge's check ends in success.
        server.markPaid(server.lastOrderId());
        bridge(h5).checkPayResult();
        waitUntil(() -> codes.size() == 2);
        assertEquals(Arrays.asList(8, 1), codes);
        assertTrue(h5.isFinishing());
        assertEquals(server.lastOrderId(), server.lastRequest("check_order_status").get("order_id").getAsString());
    }

    @Test
    public void unpaidCheckReportsUnknownClosesAndChecksOnceMoreThirtySecondsLater() {
        H5PayActivity h5 = openThroughPayScreen("wechat_h5");
        // A notify of 0 reports 4 and closes the activity.
        bridge(h5).paymentNotify("0");
        waitUntil(() -> codes.size() == 2);
        assertEquals(Arrays.asList(8, 4), codes);
        assertTrue(h5.isFinishing());

        // The order is paid afterwards. Nothing happens at 29 seconds; at 30 the delayed check
        // runs and TjUtils' count rises by one, while the host gets no further code.
        server.markPaid(server.lastOrderId());
        int before = TjUtils.getTjCount(h5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(before, TjUtils.getTjCount(h5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> TjUtils.getTjCount(h5) == before + 1);
        assertEquals(Arrays.asList(8, 4), codes);
    }

    @Test
    public void anyOtherNotifyCheckAndBackOrCloseBeforeSuccessAskTheServer() {
        H5PayActivity a = open("alipay_h5", "http://pay.sdk-service.example/h5/a", "SO-a");
        // A notify of 2 asks the server, and the unpaid order gives 4.
        bridge(a).paymentNotify("2");
        waitUntil(() -> codes.size() == 1);
        assertEquals("SO-a", server.lastRequest("check_order_status").get("order_id").getAsString());
        H5PayActivity b = open("alipay_h5", "http://pay.sdk-service.example/h5/b", "SO-b");
        // alipay_h5's back before any success checks the order too.
        page(b).getBackView().performClick();
        waitUntil(() -> codes.size() == 2);
        assertEquals("SO-b", server.lastRequest("check_order_status").get("order_id").getAsString());
        // wechat_h5's close button asks the server even after the page reported success
        H5PayActivity c = open("wechat_h5", "http://pay.sdk-service.example/h5/c", "SO-c");
        bridge(c).setPayResultType(true);
        page(c).getCloseView().performClick();
        waitUntil(() -> codes.size() == 3);
        assertEquals("SO-c", server.lastRequest("check_order_status").get("order_id").getAsString());
        assertEquals(Arrays.asList(4, 4, 4), codes);
        assertTrue(a.isFinishing() && b.isFinishing() && c.isFinishing());
        // Each of the three paths made exactly one check.
        assertEquals(3, server.calls("check_order_status"));
    }

    @Test
    public void appSchemesOpenTheirAppOrFailWithToastAndTheFrontNotifyPageHidesTheTitle() {
        // The alipays URL is not loaded: a VIEW intent hands it to the app, and the web view shows
        // the fixed result page.
        H5PayActivity h5 = open("now_upmp_alipay_h5", "alipays://platformapi/startapp?x=1", "SO1");
        Intent alipay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals("alipays://platformapi/startapp?x=1", alipay.getDataString());
        assertEquals(RESULT_PAGE, shadowOf(page(h5).getNormalWebView()).getLastLoadedUrl());

        // weixin URLs are taken over too and passed to the app, and opening an app reports no
        // code.
        assertTrue(override(h5, "weixin://wap/pay?prepay=1"));
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals("weixin://wap/pay?prepay=1", wechat.getDataString());
        assertTrue(codes.isEmpty());

        // The front notify page is loaded by the activity itself, with the title bar hidden.
        assertTrue(override(h5, "https://pay.brand-one.example/recharge_api/front_notify?id=1"));
        assertEquals(View.INVISIBLE, page(h5).getTitleLayout().getVisibility());
        assertEquals("https://pay.brand-one.example/recharge_api/front_notify?id=1",
                shadowOf(page(h5).getNormalWebView()).getLastLoadedUrl());

        // no app to open: a toast and failure (2)
        H5PayActivity noApp = open("now_upmp_alipay_h5", "alipays://platformapi/startapp?x=2", "SO2", true);
        assertEquals("跳转支付宝失败，请检查是否安装APP", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(2), codes);
        assertTrue(noApp.isFinishing());
        H5PayActivity noWechat = open("wechat_h5", "http://pay.sdk-service.example/h5/w", "SO3", true);
        // When no app opens, the activity toasts, reports 2 and closes. For a weixin URL the hook
        // then returns false.
        assertFalse(override(noWechat, "weixin://wap/pay?prepay=2"));
        assertEquals("跳转微信失败，请检查是否安装APP", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(2, 2), codes);
    }
}
