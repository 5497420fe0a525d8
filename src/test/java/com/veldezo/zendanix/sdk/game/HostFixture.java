/*
 * Base class for Robolectric tests. It gives each test a running StandInServer, a set-up Activity
 * and a PayCallback that records every result. startHost runs before each test: it turns on the
 * debug switch, starts the server and routes the JVM's HTTP traffic through it, then builds the
 * activity. stopHost shuts the server down after each test. The static helpers drive the UI the
 * way a user would: waitUntil pumps the main looper while replies arrive on background threads,
 * startNext launches the activity that was requested, and texts, find, tap and findWebView walk
 * the visible view tree.
 */
package com.veldezo.zendanix.sdk.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.bean.UserInfo;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.game.payment.PayCallback;
import com.veldezo.zendanix.sdk.game.payment.PayParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * The host's part in tests: the code's own debug switch (a debug file and a debuggable app) makes
 * requests go out as http://, and the JVM proxy settings send them to the stand-in server.
 */
public abstract class HostFixture {
    protected StandInServer server;
    protected Activity host;
    /**
     * codes and data are filled together on every callback, so entry i of each list comes from the
     * same call.
     */
    protected final List<Integer> codes = new ArrayList<>();
    protected final List<JSONObject> data = new ArrayList<>();
    protected final PayCallback callback = new PayCallback() {
        @Override
        public void onCallback(int code, JSONObject json, Activity activity) {
            codes.add(code);
            data.add(json);
        }
    };

    @Before
    public void startHost() throws Exception {
        // createNewFile returns false without failing when the file already exists, so running
        // this again for a later test is harmless.
        new File(Environment.getExternalStorageDirectory(), "debug").createNewFile();
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The server is started and set as the proxy before the activity is built, so every
        // request made from then on goes to it.
        server = new StandInServer();
        server.start();
        server.useAsProxy();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopHost() {
        // Runs after every test, including a failed one, so each test starts a fresh server.
        server.stop();
    }

    /**
     * The other user fields are derived from coreUser; for example "u1" gives the account
     * "acc_u1", the session "session_u1" and the open id "open_u1".
     */
    protected void login(String coreUser, String mobile, String coinPassword) {
        UserInfo user = new UserInfo();
        user.setCoreUser(coreUser);
        user.setLoginAccount("acc_" + coreUser);
        user.setSessionId("session_" + coreUser);
        user.setOpenId("open_" + coreUser);
        user.setMobile(mobile);
        user.setCoinPassword(coinPassword);
        UserInfoManager.setUserInfo(host, user);
    }

    /**
     * Every code in hostWays becomes one PayWay; for example payParams(6, "alipay") has a single
     * way with id "id_alipay" and name "名称_alipay". With no codes the list is empty, not null.
     */
    protected PayParams payParams(int amount, String... hostWays) {
        PayParams params = new PayParams();
        params.recharge = "1";
        params.requestAmount = amount;
        params.deviceId = "device-1";
        params.packetId = 7;
        params.gameId = 9;
        params.gameName = "测试游戏";
        params.roleName = "角色";
        params.serverName = "一区";
        params.serverId = "3";
        params.cpOrderId = "cp-1";
        params.ratio = 10;
        params.coinName = "元宝";
        params.customerService = "1";
        params.orderBaseData = new JSONObject();
        params.pyVersion = "1";
        params.productId = "p1";
        params.productName = "月卡";
        params.payWayList = new ArrayList<>();
        for (String code : hostWays) {
            PayParams.PayWay way = new PayParams.PayWay();
            way.id = "id_" + code;
            way.name = "名称_" + code;
            way.code = code;
            params.payWayList.add(way);
        }
        return params;
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // The condition has 15 seconds to become true before the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs the callbacks that background threads posted to the main thread,
            // so the condition sees their effects. Because the check comes before the sleep, a
            // condition that already holds returns at once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the plug-in asked for last, as Android would. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        // Robolectric's getNextStartedActivity takes the oldest started intent off its queue, so
        // each call checks the next launch.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing intent or one for another class fails the test and names what was actually
        // started.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // The activity is built from that intent so it receives the extras, and setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Every text that the view tree shows, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Walks the tree in pre-order, so a view's own text comes before the texts of its children. A
     * ViewGroup that is not visible hides its whole subtree.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The visible TextView showing exactly this text, or the first one containing it. */
    protected static TextView find(View root, String text) {
        List<TextView> all = new ArrayList<>();
        findAll(root, all);
        // The exact pass runs over the whole tree first, so an exact match beats an earlier
        // partial match; with "支付宝支付" and then "支付", find("支付") returns the second view.
        for (TextView view : all) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        for (TextView view : all) {
            if (view.getText().toString().contains(text)) {
                return view;
            }
        }
        // The failure message lists every visible text, to show what the screen held instead.
        throw new AssertionError("no view shows " + text + " in " + texts(root));
    }

    private static void findAll(View view, List<TextView> out) {
        // Visibility is checked before anything else, so neither a hidden view nor anything inside
        // it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findAll(group.getChildAt(i), out);
            }
        }
    }

    /** Clicks the view or the nearest clickable parent, as a tap on it would. */
    protected static void tap(View view) {
        View target = view;
        // Walks up the parents to the first view with a click listener; for example, tapping a
        // label inside a row that has a listener clicks the row.
        while (target != null && !target.hasOnClickListeners()) {
            // The top parent is not a View (it is the view root), so the walk ends with null
            // there.
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) {
            throw new AssertionError("nothing clickable around " + view);
        }
        // performClick calls the listener at once on this thread.
        target.performClick();
    }

    /** The first WebView in the view tree, or null. */
    protected static WebView findWebView(View view) {
        // Depth-first in child order, so the first WebView found in that order is returned.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The content frame that holds everything the activity set as its content.
     */
    protected static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
