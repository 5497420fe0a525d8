/*
 * Tests the confirm step of the payment screen and the channel handlers behind it. The tests use
 * the server, host and callback codes that HostFixture provides. openScreen logs in, registers the
 * given way types on the server and waits for the screen. confirmWith then picks a way and
 * confirms, so the screen requests get_order_id and passes the order to the channel that
 * PayChannelFactory makes for that type. The last test calls every channel handler directly with
 * one parsed order and compares a one-line summary for each code.
 */
package com.veldezo.zendanix.sdk.game.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.unionpay.UPPayAssistEx;
import com.veldezo.zendanix.sdk.game.HostFixture;
import com.veldezo.zendanix.sdk.game.payment.activity.H5PayActivity;
import com.veldezo.zendanix.sdk.game.payment.activity.PayActivity;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;

import org.dalrario.pa.callback.PayResultCallback;
import org.dalrario.pa.channel.PayHandler;
import org.dalrario.pa.deduction.PayWayItemView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayChannelTest extends HostFixture {

    private PayActivity openScreen(String... serverWays) {
        login("u1", "13800000000", "1");
        server.addUser("u1", 0, "123456", "13800000000");
        for (int i = 0; i < serverWays.length; i++) {
            // Ids are "3" plus the position, so the second way gets "31"; the first test relies on
            // this when it sets order fields for "31" and expects py_id "31".
            server.addPayWay("3" + i, "方式_" + serverWays[i], serverWays[i], 0, i);
        }
        new PayPlugin().pay(host, payParams(12), callback);
        PayActivity pay = startNext(PayActivity.class);
        waitUntil(() -> texts(content(pay)).contains("确认支付"));
        return pay;
    }

    /** Selects the way (a tap on the selected one would clear it) and confirms. */
    private static void confirmWith(PayActivity pay, String way) {
        PayWayItemView item = (PayWayItemView) find(content(pay), "方式_" + way).getParent();
        if (!item.isChecked()) {
            tap(item);
        }
        tap(find(content(pay), "确认支付"));
    }

    @Test
    public void confirmFetchesTheOrderAndOpensTheChannelsPage() {
        PayActivity pay = openScreen("wechat_h5", "alipay_h5");
        // The uri is relative, with an {order_id} placeholder; the expected page address below is
        // the pay host joined to it, with the real order id filled in.
        server.setOrderFields("31", Collections.singletonMap("uri", "/h5/pay?id={order_id}"));
        confirmWith(pay, "alipay_h5");
        waitUntil(pay::isFinishing);

        JsonObject order = server.lastRequest("get_order_id");
        // The request carries the chosen way's id, the amount from payParams(12) as "12.0", and
        // the host's order, server and product fields.
        assertEquals(Arrays.asList("31", "12.0", "cp-1", "3", "月卡"), Arrays.asList(
                order.get("py_id").getAsString(), order.get("amount").getAsString(),
                order.get("co_order_id").getAsString(), order.get("role_server_id").getAsString(),
                order.get("good_name").getAsString()));
        // The way is saved as last used only after an order comes back; the next test checks that
        // it stays empty when no order does.
        assertEquals("alipay_h5", LastPayWayStorage.getLastPayWay(pay));
        String orderId = server.lastOrderId();
        String uri = "http://pay.sdk-service.example/h5/pay?id=" + orderId;
        H5PayActivity h5 = startNext(H5PayActivity.class);
        Intent intent = h5.getIntent();
        assertEquals(Arrays.asList(uri, "alipay_h5", orderId, true), Arrays.asList(intent.getStringExtra("url"),
                intent.getStringExtra("pay_type"), intent.getStringExtra("order_id"),
                intent.getBooleanExtra("is_portrait", false)));
        assertEquals(uri, shadowOf(findWebView(content(h5))).getLastLoadedUrl());
        // Only the 8 from opening the screen is recorded; starting the H5 page sends nothing more
        // to the host.
        assertEquals(Arrays.asList(8), codes);
    }

    @Test
    public void anOrderErrorFailsAndAnUnknownWayIsRejected() throws Exception {
        PayActivity pay = openScreen("wechat_h5", "bogus_pay");
        // An unknown type has no channel, so confirming shows a toast, closes the screen and
        // records code 2 after the 8.
        confirmWith(pay, "bogus_pay");
        assertEquals("支付方式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertEquals(Arrays.asList(8, 2), codes);
        // the same with an order already fetched (after a coin or voucher part)
        PayActivity fetched = openScreen("wechat_h5");
        // Calling onPayClick directly with a Results object takes the already-fetched path; the
        // unknown type still closes the screen with code 2.
        fetched.onPayClick("bogus_pay", 7f, "", "30", new CmdGetOrderId.Results());
        assertTrue(fetched.isFinishing());
        assertEquals(Arrays.asList(8, 2, 8, 2), codes);

        // an order the server refuses, or a failing server: failure (2), and the screen closes
        for (boolean refused : new boolean[] {true, false}) {
            // These rounds reuse the login and the server ways from the previous openScreen, so
            // wechat_h5 is there to choose.
            new PayPlugin().pay(host, payParams(12), callback);
            PayActivity next = startNext(PayActivity.class);
            waitUntil(() -> texts(content(next)).contains("确认支付"));
            if (refused) {
                server.refuseNext("get_order_id", "1", "下单失败");
            } else {
                server.failNext("get_order_id", 1);
            }
            confirmWith(next, "wechat_h5");
            waitUntil(next::isFinishing);
        }
        assertEquals(Arrays.asList(8, 2, 8, 2, 8, 2, 8, 2), codes);
        // no order, so no last-used way
        assertEquals("", LastPayWayStorage.getLastPayWay(host));
    }

    /** What each channel code does with a fetched order. */
    @Test
    public void eachChannelCodeStartsItsChannel() {
        // The handlers run without PayPlugin.pay, so the host's params are put on the PayManager
        // singleton by hand.
        PayManager.getInstance().payParams = payParams(12);
        // One order serves every code, and each channel reads only its own fields: uri and
        // order_id for the H5 ways, tn for UnionPay, alipay_query for Alipay and appid for
        // ipaynow.
        CmdGetOrderId.Results order = new CmdGetOrderId().parseResults("{\"code\":\"0\",\"data\":{\"order_id\":\"SO1\","
                + "\"uri\":\"http://pay.example/h5\",\"tn\":\"TN1\",\"alipay_query\":\"q=1\",\"appid\":\"app1\"}}");
        Map<String, String> expected = new LinkedHashMap<>();
        for (String h5 : Arrays.asList("wechat_h5", "alipay_h5", "now_alipay_h5", "now_upmp_alipay_h5",
                "cmb_alipay_H5", "alipay_wap")) {
            // H5 codes start H5PayActivity with the absolute uri unchanged, the order id and
            // portrait true, and they finish the calling activity.
            expected.put(h5, "H5PayActivity " + h5 + " http://pay.example/h5 SO1 true finishing");
        }
        // upmp2 starts the UnionPay result activity without these extras and records the tn; it
        // reports nothing to the callback.
        expected.put("upmp2", "UPPayAssistEx$PayResultActivity null null null false UnionPay TN1");
        expected.put("hj_wx_pay", "failure");
        // PayTask and IpaynowPlugin answer cancel unless told otherwise, so these three codes end
        // in "cancel"; 12 and 13 are IpaynowPlugin's Alipay and WeChat channel types.
        expected.put("alipay_app2", "Alipay q=1 cancel");
        expected.put("now_alipay", "ipaynow 12 SO1 app1 cancel");
        expected.put("nowwxpay", "ipaynow 13 SO1 app1 cancel");

        Map<String, String> actual = new LinkedHashMap<>();
        for (String code : expected.keySet()) {
            // The SDK classes keep their last call in static fields, so each code starts from
            // cleared records and a fresh activity, whose finishing state is then its own.
            UPPayAssistEx.reset();
            PayTask.lastOrderInfo = null;
            IpaynowPlugin.lastRequest = null;
            List<String> results = new ArrayList<>();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PayHandler handler = PayChannelFactory.createChannel(code);
            handler.setCallback(recorder(results));
            handler.payWithOrder(activity, order);
            // UnionPay neither calls back nor finishes the activity, so a recorded tn also ends
            // the wait.
            waitUntil(() -> !results.isEmpty() || activity.isFinishing() || UPPayAssistEx.lastTn != null);

            StringBuilder got = new StringBuilder();
            // getNextStartedActivity removes the intent from the queue, so a page started for one
            // code is not read again for the next.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                // The regex keeps what follows the last dot, e.g.
                // "com.unionpay.UPPayAssistEx$PayResultActivity" becomes
                // "UPPayAssistEx$PayResultActivity".
                got.append(started.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ')
                        .append(started.getStringExtra("pay_type")).append(' ').append(started.getStringExtra("url"))
                        .append(' ').append(started.getStringExtra("order_id")).append(' ')
                        .append(started.getBooleanExtra("is_portrait", false)).append(' ');
            }
            if (activity.isFinishing()) {
                got.append("finishing ");
            }
            if (UPPayAssistEx.lastTn != null) {
                got.append("UnionPay ").append(UPPayAssistEx.lastTn).append(' ');
            }
            if (PayTask.lastOrderInfo != null) {
                got.append("Alipay ").append(PayTask.lastOrderInfo).append(' ');
            }
            IpaynowPlugin.RequestParams now = IpaynowPlugin.lastRequest;
            if (now != null) {
                got.append("ipaynow ").append(now.payChannelType).append(' ').append(now.mhtOrderNo).append(' ')
                        .append(now.appId).append(' ');
            }
            got.append(String.join(" ", results));
            // trim drops the trailing space left when no callback word follows, as for upmp2.
            actual.put(code, got.toString().trim());
        }
        assertEquals(expected, actual);
    }

    /**
     * Maps the three callback outcomes to the words used in the expected summaries; the failure
     * code and message are not kept.
     */
    private static PayResultCallback recorder(List<String> results) {
        return new PayResultCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("failure");
            }
        };
    }
}
