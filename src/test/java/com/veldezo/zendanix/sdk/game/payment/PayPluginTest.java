/*
 * Tests what PayPlugin.pay does before and on the payment screen. Refusals show a toast and record
 * code 3 without starting anything, and recharge "2" shows a dialog instead. The screen lists the
 * server's check_payways ways, or the host's own ways when that request fails. It puts the last
 * used way first and shows two ways before "更多支付方式"; in landscape it places them two per row. The
 * codes the host callback received are compared after each step.
 */
package com.veldezo.zendanix.sdk.game.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.game.HostFixture;
import com.veldezo.zendanix.sdk.game.payment.activity.PayActivity;
import com.veldezo.zendanix.sdk.prevent.PreventManager;

import org.dalrario.pa.bean.PaymentInfo;
import org.dalrario.pa.deduction.PayWayItemView;
import org.dalrario.pa.dialog.RechargeUnavailableDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest extends HostFixture {

    private PayActivity openScreen(PayParams params) {
        new PayPlugin().pay(host, params, callback);
        PayActivity pay = startNext(PayActivity.class);
        waitUntil(() -> texts(content(pay)).contains("确认支付"));
        return pay;
    }

    /**
     * Peeking leaves the intent queued, so startNext can still take the same activity afterwards.
     */
    private static Intent peekStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void payShowsThePaymentScreenWithTheServersWaysAndAmount() {
        login("u1", "13800000000", "1");
        // The second argument is the coin balance, which the screen shows as "剩余 50个九玩币".
        server.addUser("u1", 50, "123456", "13800000000");
        server.setSubject("subject-A");
        server.addPayWay("31", "微信支付", "wechat_h5", 0, 1);
        server.addPayWay("32", "支付宝", "alipay_h5", 0, 2);
        server.addPayWay("33", "银联", "upmp2", 0, 3);
        server.addPayWay("40", "九玩币", "wanyoubi", 0, 4);
        server.addPayWay("41", "代金券", "daijinquan", 0, 5);
        // The host passes its own way nowwxpay; it travels in the started intent, but the screen
        // lists the server's ways instead.
        new PayPlugin().pay(host, payParams(12, "nowwxpay"), callback);

        // payment_info carries the amount, the host's order, server, game and package ids and the
        // host's way list into PayActivity.
        PaymentInfo info = (PaymentInfo) peekStarted().getSerializableExtra("payment_info");
        assertEquals(Arrays.asList(12, "cp-1", "3", 9, 7, "nowwxpay"), Arrays.asList(info.getRequestAmount(),
                info.getCpOrderId(), info.getServerId(), info.getGameId(), info.getPackageId(),
                info.getPayWayInfoList().get(0).getPayType()));
        PayActivity pay = startNext(PayActivity.class);
        waitUntil(() -> texts(content(pay)).contains("确认支付"));
        List<String> shown = texts(content(pay));
        // Code 8 is recorded once the screen has its ways, and the server's subject comes in the
        // data recorded with it.
        assertEquals(Arrays.asList(8), codes);
        assertEquals("subject-A", data.get(0).optString("subject_id"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, pay.getRequestedOrientation());
        // The coin and voucher ways are shown as rows of their own, so upmp2 is the third listed
        // way and the only one hidden.
        for (String text : Arrays.asList("支付订单", "月卡", "￥ 12.00", "微信支付", "支付宝", "更多支付方式",
                "九玩币(剩余 50个九玩币)", "代金券", "无券可用", "代金券使用说明")) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // portrait: two ways, the third behind "更多支付方式"; the host's ways are not used
        assertFalse(shown.contains("银联"));
        assertFalse(shown.contains("名称_nowwxpay"));
        tap(find(content(pay), "更多支付方式"));
        shown = texts(content(pay));
        assertTrue(shown.contains("银联"));
        assertFalse(shown.contains("更多支付方式"));

        // the close icon sits next to the title
        tap(((ViewGroup) find(content(pay), "支付订单").getParent()).getChildAt(1));
        assertEquals(Arrays.asList(8, 3), codes);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theHostsWaysAreShownWhenThePayWaysRequestFailsOrIsRefused() throws Exception {
        login("u1", "13800000000", "1");
        server.addUser("u1", 0, "123456", "13800000000");
        server.addPayWay("31", "微信支付", "wechat_h5", 0, 1);
        for (boolean refused : new boolean[] {true, false}) {
            if (refused) {
                server.refuseNext("check_payways", "1", "失败");
            } else {
                server.failNext("check_payways", 1);
            }
            // Both a refused and a failing check_payways end with the host's ways, which the
            // fixture names "名称_" plus their type.
            List<String> shown = texts(content(openScreen(payParams(12, "wechat_h5", "alipay_h5"))));
            assertTrue(shown.toString(), shown.contains("名称_wechat_h5") && shown.contains("名称_alipay_h5"));
            assertFalse(shown.contains("微信支付"));
        }
        // Unlike a screen built from the server's ways, this path records no code at all, not even
        // 8.
        assertEquals(Collections.emptyList(), codes);
    }

    @Test
    public void theLastUsedWayComesFirstAndIsSelected() {
        login("u1", "13800000000", "1");
        server.addUser("u1", 0, "123456", "13800000000");
        server.addPayWay("31", "微信支付", "wechat_h5", 0, 1);
        server.addPayWay("32", "支付宝", "alipay_h5", 0, 2);
        server.addPayWay("33", "银联", "upmp2", 0, 3);
        // The way is saved before the screen opens, so the screen moves upmp2 from third to first;
        // that pushes 支付宝 to third place and behind "更多支付方式".
        LastPayWayStorage.saveLastPayWay(host, "upmp2");
        PayActivity pay = openScreen(payParams(12));

        List<String> shown = texts(content(pay));
        int first = shown.indexOf("银联");
        assertTrue(shown.toString(), first >= 0 && first < shown.indexOf("微信支付"));
        // The "(上次使用)" label comes right after the name and appears only once.
        assertEquals("(上次使用)", shown.get(first + 1));
        assertEquals(1, Collections.frequency(shown, "(上次使用)"));
        assertFalse(shown.contains("支付宝"));
        assertTrue(((PayWayItemView) find(content(pay), "银联").getParent()).isChecked());
        assertFalse(((PayWayItemView) find(content(pay), "微信支付").getParent()).isChecked());
    }

    @Test
    public void landscapePutsTwoWaysInARowAndBackAborts() {
        login("u1", "13800000000", "1");
        server.addUser("u1", 0, "123456", "13800000000");
        for (int i = 1; i <= 5; i++) {
            server.addPayWay("3" + i, "方式" + i, "wechat_h5", 0, i);
        }
        PayParams params = payParams(12);
        // Landscape asks for sensor landscape orientation and lays the listed ways out two per
        // row.
        params.isLandscapeMode = true;
        // With no product name the screen still builds, and it shows "订单金额".
        params.productName = null;
        PayActivity pay = openScreen(params);
        View root = content(pay);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, pay.getRequestedOrientation());
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("订单金额") && shown.contains("方式1") && shown.contains("方式2"));
        assertFalse(shown.contains("方式3"));
        assertSame(row(root, "方式1"), row(root, "方式2"));
        tap(find(root, "更多支付方式"));
        assertTrue(texts(root).containsAll(Arrays.asList("方式3", "方式4", "方式5")));
        assertSame(row(root, "方式3"), row(root, "方式4"));
        // Five ways leave 方式5 alone in the last row.
        assertEquals(1, row(root, "方式5").getChildCount());

        // Back aborts the same way as the close icon: code 3 after 8, and the screen finishes.
        pay.onBackPressed();
        assertEquals(Arrays.asList(8, 3), codes);
        assertTrue(pay.isFinishing());
    }

    /** The row that holds the pay way item showing this name. */
    private static ViewGroup row(View root, String name) {
        // The name's view sits inside a PayWayItemView, whose parent is the row.
        return (ViewGroup) find(root, name).getParent().getParent();
    }

    @Test
    public void payIsAbortedWithoutLoginValidAmountOrRecharge() {
        // Each later check is reached only after the earlier ones pass: first login, then amount
        // 0, then an anti-addiction limit below the amount, then recharge "0".
        new PayPlugin().pay(host, payParams(12), callback);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());

        login("u1", "13800000000", "1");
        new PayPlugin().pay(host, payParams(0), callback);
        assertEquals("充值金额异常", ShadowToast.getTextOfLatestToast());

        // A stored limit of 6 is below the amount of 12, so the toast names the 6 yuan still
        // allowed.
        LocalStorageMain.getInstance(host).putInt(PreventManager.getLimitKey("u1"), 6);
        new PayPlugin().pay(host, payParams(12), callback);
        assertEquals("根据防沉迷规定，您本次最多还能充值6元", ShadowToast.getTextOfLatestToast());

        PayParams params = payParams(12);
        // recharge "0" turns the payment away with "请先登录" even though a user is logged in.
        params.recharge = "0";
        new PayPlugin().pay(host, params, callback);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Each of the four refusals records code 3 and starts no activity.
        assertEquals(Arrays.asList(3, 3, 3, 3), codes);
        assertNull(peekStarted());

        // an amount at the limit still goes through
        LocalStorageMain.getInstance(host).putInt(PreventManager.getLimitKey("u1"), 12);
        new PayPlugin().pay(host, payParams(12), callback);
        assertEquals(PayActivity.class.getName(), peekStarted().getComponent().getClassName());
        // Going through adds no code at this point, so the count stays at the four refusals.
        assertEquals(4, codes.size());
    }

    @Test
    public void rechargeTwoShowsTheUnavailableDialog() {
        // No one is logged in here, so recharge "2" is handled before the login check that would
        // otherwise toast "用户未登录".
        PayParams params = payParams(12);
        params.recharge = "2";
        new PayPlugin().pay(host, params, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RechargeUnavailableDialog);
        View root = dialog.getWindow().getDecorView();
        assertTrue(texts(root).contains("抱歉，游戏暂时不开放充值"));

        // Contact service records 22 and leaves the dialog open; only 确定 closes it, with code 3.
        tap(find(root, "联系客服"));
        assertEquals(Arrays.asList(22), codes);
        assertTrue(dialog.isShowing());
        tap(find(root, "确定"));
        assertEquals(Arrays.asList(22, 3), codes);
        assertFalse(dialog.isShowing());

        // customerService "2" builds the dialog without the contact button; neither case starts an
        // activity.
        params.customerService = "2";
        new PayPlugin().pay(host, params, callback);
        assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("联系客服"));
        assertNull(peekStarted());
    }
}
