/*
 * Drives the SDK's pay and collect plug-ins end to end under Robolectric while acting only as the
 * host game. It seeds the fixture's server with a user, a subject, three pay ways and the order
 * fields for way "31". It then runs three scenarios in order: a payment through the pay screen
 * into the H5 page and its bridge check, a payment with recharge "2" that ends in a dialog, and a
 * device collect. Each step waits for state the plug-ins change, and startNext can only take an
 * activity a plug-in has already asked to start. Callback codes collect in the shared codes list,
 * which is cleared between scenarios.
 */
package com.veldezo.zendanix.sdk.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.veldezo.zendanix.sdk.game.device.CollectCallback;
import com.veldezo.zendanix.sdk.game.device.CollectPlugin;
import com.veldezo.zendanix.sdk.game.payment.PayParams;
import com.veldezo.zendanix.sdk.game.payment.PayPlugin;
import com.veldezo.zendanix.sdk.game.payment.activity.H5PayActivity;
import com.veldezo.zendanix.sdk.game.payment.activity.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The start: does the host game's part and no more. It logs a user in, seeds the stand-in server,
 * calls the two plug-ins as a host does, lets Robolectric start each activity that they ask for,
 * and prints the callback codes and what each screen shows.
 * Run: mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample extends HostFixture {

    @Test
    public void run() throws Exception {
        // Login must come before the plug-ins run, because they read the current user when they
        // build their screens and requests.
        login("u1", "13800000000", "1");
        server.addUser("u1", 55, "123456", "13800000000");
        server.setSubject("subject-A");
        server.addPayWay("31", "微信支付", "wechat_h5", 0, 1);
        server.addPayWay("32", "支付宝", "alipay_h5", 0, 2);
        server.addPayWay("33", "九玩币", "wanyoubi", 0, 3);
        // The order the server creates for way "31" carries this uri with its order id filled in,
        // and the H5 page printed below loads from it.
        server.setOrderFields("31", Map.of("uri", "/h5/pay?id={order_id}"));

        // 1. pay 12 yuan: the payment screen, then WeChat H5
        new PayPlugin().pay(host, payParams(12), callback);
        PayActivity pay = startNext(PayActivity.class);
        // The screen is ready only when it shows both the confirm label and the value seeded as
        // addUser's second argument, which means the server data has arrived and been drawn.
        waitUntil(() -> texts(content(pay)).contains("确认支付") && texts(content(pay)).toString().contains("55"));
        System.out.println("[pay] screen: " + texts(content(pay)));
        // the first way (微信支付) is selected already
        tap(find(content(pay), "确认支付"));
        // The H5 activity is asked for only after the confirm tap is handled, so startNext waits
        // for a started activity to exist.
        waitUntil(() -> shadowOf(host.getApplication()).peekNextStartedActivity() != null);
        H5PayActivity h5 = startNext(H5PayActivity.class);
        WebView page = findWebView(content(h5));
        System.out.println("[pay] H5 page: " + texts(content(h5)) + " " + shadowOf(page).getLastLoadedUrl());
        // the page asks for the result; nobody paid the order, so the check reports it unknown
        Object bridge = shadowOf(page).getJavascriptInterface("example_sdk_bridge");
        // The bridge is found by the JavaScript interface name the H5 page registers, and its
        // class is not known here, so the check is called through reflection.
        Method check = bridge.getClass().getMethod("checkPayResult");
        check.invoke(bridge);
        // The pay flow reports twice before this scenario ends; waiting for exactly two codes
        // keeps the print from showing a partial list.
        waitUntil(() -> codes.size() == 2);
        System.out.println("[pay] callback codes: " + codes + ", subject " + data.get(0));

        // 2. recharge closed: the recharge-unavailable dialog, OK
        codes.clear();
        PayParams closed = payParams(12);
        // Setting recharge to "2" makes pay show the unavailable dialog instead of the pay screen.
        closed.recharge = "2";
        new PayPlugin().pay(host, closed, callback);
        // pay shows the dialog before returning, so the latest dialog can be read at once without
        // waiting.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("[pay] recharge \"2\" dialog: " + texts(dialog.getWindow().getDecorView()));
        tap(find(dialog.getWindow().getDecorView(), "确定"));
        System.out.println("[pay] callback codes: " + codes);

        // 3. device collect
        server.setEmulatorConfig(Arrays.asList("ro.kernel.qemu"), Collections.singletonMap("com.bluestacks", "BlueStacks"),
                Collections.emptyList());
        server.setReportStatus(0);
        // Final, because the anonymous callback below captures it and adds each code it receives.
        final List<Integer> status = new ArrayList<>();
        new CollectPlugin().collect(host, new JSONObject().put("device_key", "k1"), new CollectCallback() {
            @Override
            public void onCallback(int code, android.app.Activity activity) {
                status.add(code);
            }
        });
        waitUntil(() -> !status.isEmpty());
        // reports() holds what the server received; the first entry's keys show which fields the
        // collect sent.
        System.out.println("[collect] report sent: " + server.reports().get(0).keySet());
        System.out.println("[collect] status: " + status);
    }
}
