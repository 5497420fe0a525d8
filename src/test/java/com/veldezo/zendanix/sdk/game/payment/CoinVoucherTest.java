/*
 * Drives the payment screen's coin and voucher deductions against the fake server and checks the
 * amounts shown, the order requests sent and the codes reported to the host. Coins count ten to a
 * yuan and only pay whole yuan; a voucher takes off its face value first, and a channel pays what
 * is left. Paying with coins or a voucher needs a bound mobile and a pay password, entered either
 * in PasswordPayDialog or on the OtherActivity password screen. The server sees get_com_order_id
 * for coins, get_coupon_order_id for a voucher from the dialog and get_order_id for the password
 * screen or a plain channel.
 */
package com.veldezo.zendanix.sdk.game.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.game.payment.activity.H5PayActivity;
import com.veldezo.zendanix.sdk.game.payment.activity.OtherActivity;
import com.veldezo.zendanix.sdk.game.payment.activity.PayActivity;

import org.dalrario.pa.paydialog.PasswordPayDialog;
import org.dalrario.pa.paydialog.VoucherRuleDialog;
import org.dalrario.pa.paydialog.VoucherSelectDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Coins (九玩币), vouchers (代金券), their rules and the payment password screen. */
@RunWith(RobolectricTestRunner.class)
public class CoinVoucherTest extends PayScreenFixture {

    /** Logs u1 in (bound mobile, pay password set) with these coins and opens the payment screen. */
    private PayActivity open(int coins, int amount) {
        login("u1", "13800000000", "1");
        // The pay password is 123456 in every test; the tests that enter 654321 rely on it being
        // wrong.
        server.addUser("u1", coins, "123456", "13800000000");
        server.addPayWay("31", "微信支付", "wechat_h5", 0, 1);
        server.addPayWay("40", "九玩币", "wanyoubi", 0, 2);
        server.addPayWay("41", "代金券", "daijinquan", 0, 3);
        return screen(amount);
    }

    private PayActivity screen(int amount) {
        return screen(payParams(amount));
    }

    /** Taps 确认支付 on the screen, enters the password in the dialog and confirms it. */
    private PasswordPayDialog confirmWithPassword(PayActivity pay, String password) {
        // With coins selected, this tap opens the password dialog, and the latest dialog is taken
        // to be it, so no other dialog may open in between.
        tap(find(content(pay), "确认支付"));
        PasswordPayDialog dialog = (PasswordPayDialog) ShadowDialog.getLatestDialog();
        // The dialog's first EditText is its password field.
        first(decor(dialog), EditText.class).setText(password);
        tap(find(decor(dialog), "确认支付"));
        return dialog;
    }

    @Test
    public void coinsThatCoverTheOrderPayItAndStoreTheNewBalance() {
        // 200 coins against 12 yuan: 12 × 10 = 120 coins go, 80 remain and nothing is left for a
        // channel.
        PayActivity pay = open(200, 12);
        assertTrue(texts(content(pay)).contains("九玩币(剩余 200个九玩币)"));
        tap(find(content(pay), "九玩币(剩余"));
        assertTrue(texts(content(pay)).contains("九玩币(剩余 80个九玩币)"));
        assertTrue(texts(content(pay)).contains("￥ 0.00"));

        confirmWithPassword(pay, "123456");
        waitUntil(() -> codes.contains(1));
        // A coin payment is sent as get_com_order_id with the password, the coins used and the
        // full order amount.
        JsonObject order = server.lastRequest("get_com_order_id");
        assertEquals("123456", order.get("wjy_pwd").getAsString());
        assertEquals(120, order.get("platform_currency_num").getAsInt());
        assertEquals(12.0, order.get("order_amount").getAsDouble(), 0.001);
        // The new balance is kept on the server and also in UserInfoManager's stored user, as a
        // string.
        assertEquals(80, server.coins("u1"));
        assertEquals("80", UserInfoManager.getUserInfo(pay).getWybDollars());
        // 8 is in the list before any payment step, and 1 is the coin order's success.
        assertEquals(Arrays.asList(8, 1), codes);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void coinsThatCoverPartLeaveTheRestToTheChosenChannel() {
        // Template for the WeChat H5 order, which gets the 7 yuan the coins leave.
        server.setOrderFields("31", Collections.singletonMap("uri", "/h5/pay?id={order_id}"));
        PayActivity pay = open(57, 12);
        tap(find(content(pay), "九玩币(剩余"));
        // 57 coins pay 5 whole yuan; 7 coins stay.
        assertTrue(texts(content(pay)).contains("九玩币(剩余 7个九玩币)"));
        assertTrue(texts(content(pay)).contains("￥ 7.00"));

        confirmWithPassword(pay, "123456");
        // The screen finishes after handing the rest to H5PayActivity. The 50 coins are already
        // taken while the order itself stays unpaid.
        waitUntil(pay::isFinishing);
        assertEquals(50, server.lastRequest("get_com_order_id").get("platform_currency_num").getAsInt());
        Intent h5 = shadowOf(pay).getNextStartedActivity();
        assertEquals(H5PayActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals(server.lastOrderId(), h5.getStringExtra("order_id"));
        assertFalse(server.isPaid(server.lastOrderId()));
        assertEquals(7, server.coins("u1"));
    }

    @Test
    public void coinTapsFollowTheDeductionRules() {
        // 9 coins are below the 10 needed for one yuan, so the tap is refused with a toast and the
        // amount stays 12.
        PayActivity pay = open(9, 12);
        tap(find(content(pay), "九玩币(剩余"));
        assertEquals("九玩币不足", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(content(pay)).contains("￥ 12.00"));

        // 135 coins against 20 yuan: 13 whole yuan use 130 coins, 5 coins remain and 20 − 13 = 7
        // is left.
        server.addUser("u1", 135, "123456", "13800000000");
        PayActivity again = screen(20);
        tap(find(content(again), "九玩币(剩余"));
        assertTrue(texts(content(again)).contains("￥ 7.00"));
        assertTrue(texts(content(again)).contains("九玩币(剩余 5个九玩币)"));
        // A second tap gives the coins back.
        tap(find(content(again), "九玩币(剩余"));
        assertTrue(texts(content(again)).contains("￥ 20.00"));
        assertTrue(texts(content(again)).contains("九玩币(剩余 135个九玩币)"));
    }

    @Test
    public void coinsNeedABoundMobileThenAPayPassword() {
        PayActivity pay = open(200, 12);
        // Logging in again changes what the open screen checks at confirm time. Each refusal adds
        // its own code, 50 and then 100, and no password dialog or order follows.
        login("u1", "", "1");
        tap(find(content(pay), "九玩币(剩余"));
        tap(find(content(pay), "确认支付"));
        assertEquals("使用万游币或者代金券支付前，您需要先绑定手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(8, 50), codes);

        // The mobile is now bound, but the third login argument is empty, so the screen asks for a
        // pay password.
        login("u1", "13800000000", "");
        tap(find(content(pay), "确认支付"));
        assertEquals("使用万游币或者代金券支付前，您需要先设置支付密码", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(8, 50, 100), codes);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PasswordPayDialog);
        assertNull(server.lastRequest("get_com_order_id"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndKeepsTheDialog() {
        PayActivity pay = open(200, 12);
        tap(find(content(pay), "九玩币(剩余"));
        // The server rejects 654321 with the message toasted below. The dialog stays open, no
        // coins move and no result is reported.
        PasswordPayDialog dialog = confirmWithPassword(pay, "654321");
        waitUntil(() -> "支付密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals(200, server.coins("u1"));
        assertEquals(Arrays.asList(8), codes);
        assertFalse(pay.isFinishing());

        // the coins given back, WeChat alone pays: its order carries nothing of the coin attempt
        dialog.dismiss();
        // Tapping the coin row again gives the coins back, so WeChat gets the full 12 yuan through
        // a plain get_order_id.
        tap(find(content(pay), "九玩币(剩余"));
        server.setOrderFields("31", Collections.singletonMap("uri", "/h5/pay?id={order_id}"));
        tap(find(content(pay), "确认支付"));
        waitUntil(pay::isFinishing);
        JsonObject order = server.lastRequest("get_order_id");
        assertEquals("12.0", order.get("amount").getAsString());
        assertFalse(order.has("wjy_pwd") || order.has("platform_currency_num"));
        assertEquals(H5PayActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withOnlyCoinsAndVouchersOfferedTheRowsWorkAndAnUncoveredRestIsNotConfirmed() {
        // Only the coin and voucher ways are offered, so no channel can take a rest, and confirm
        // must not lead to the password dialog.
        login("u1", "13800000000", "1");
        server.addUser("u1", 57, "123456", "13800000000");
        server.addPayWay("40", "九玩币", "wanyoubi", 0, 2);
        server.addPayWay("41", "代金券", "daijinquan", 0, 3);
        server.addVoucher("u1", "HALF", "半元券", 2.5f, 0, "");
        PayActivity pay = screen(12);
        tap(find(content(pay), "九玩币(剩余"));
        // 57 coins pay 5 yuan, so 7 are left.
        assertTrue(texts(content(pay)).contains("￥ 7.00"));
        tap(find(content(pay), "确认支付"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PasswordPayDialog);

        tap(find(content(pay), "1张可用"));
        VoucherSelectDialog dialog = (VoucherSelectDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> texts(decor(dialog)).contains("半元券"));
        tap(find(decor(dialog), "半元券"));
        tap(find(decor(dialog), "完成"));
        // Voucher, then coins: 12 − 2.5 − 5 = 4.50. Deselecting the coins brings back 9.50.
        assertTrue(texts(content(pay)).contains("￥ 4.50"));
        tap(find(content(pay), "九玩币(剩余"));
        assertTrue(texts(content(pay)).contains("￥ 9.50"));
        assertNull(server.lastRequest("get_com_order_id"));
        assertEquals(Arrays.asList(8), codes);
    }

    @Test
    public void anOrderWhoseParametersCannotBeBuiltIsNotSentAndThePasswordStepStays() {
        PayActivity pay = open(200, 12);
        // Without orderBaseData the order parameters cannot be built, so neither path below sends
        // a request.
        PayManager.getInstance().payParams.orderBaseData = null;
        tap(find(content(pay), "九玩币(剩余"));
        PasswordPayDialog dialog = confirmWithPassword(pay, "123456");
        assertTrue(dialog.isShowing());

        // onPayClick with daijinquan opens the OtherActivity password screen directly, and that
        // screen also stays open here.
        pay.onPayClick("daijinquan", 12f, "", "41", null);
        OtherActivity other = startNext(OtherActivity.class);
        first(content(other), EditText.class).setText("123456");
        tap(find(content(other), "确认支付"));
        waitUntil(() -> true);
        assertFalse(other.isFinishing());
        assertNull(server.lastRequest("get_com_order_id"));
        assertNull(server.lastRequest("get_order_id"));
        assertEquals(200, server.coins("u1"));
    }

    @Test
    public void theVoucherDialogPagesThroughTheCouponsAndTheChosenOnePaysTheOrder() {
        server.addVoucher("u1", "V01", "满减券", 12f, 0, "2030-01-01");
        // Eleven 1-yuan vouchers, V02 to V12, follow V01: twelve in all, two more than the ten
        // rows of the first page.
        for (int i = 2; i <= 12; i++) {
            server.addVoucher("u1", "V" + (i < 10 ? "0" : "") + i, "小额券" + i, 1f, 0, "2030-01-01");
        }
        PayActivity pay = open(0, 12);
        assertTrue(texts(content(pay)).toString(), texts(content(pay)).contains("12张可用"));
        tap(find(content(pay), "12张可用"));
        VoucherSelectDialog dialog = (VoucherSelectDialog) ShadowDialog.getLatestDialog();
        ListView list = first(decor(dialog), ListView.class);
        // Footer rows are left out of the count, so this counts only page one's voucher rows.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());

        // Scrolling to the last row asks for page 2, which brings the other two.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 12);
        assertEquals("2", server.lastRequest("voucher_init_v2").get("page").getAsString());
        // At the end with no page left, the footer says so and nothing more is asked for.
        waitUntil(() -> {
            // The scroll is repeated inside the condition, so each wait round reaches the list's
            // end again.
            list.setSelection(list.getAdapter().getCount() - 1);
            return texts(decor(dialog)).contains("—全部被你看完了—");
        });
        assertTrue(texts(decor(dialog)).contains("不使用代金券"));
        assertEquals("2", server.lastRequest("voucher_init_v2").get("page").getAsString());

        // Back to the top, where V01 is listed.
        list.setSelection(0);
        waitUntil(() -> texts(decor(dialog)).contains("满减券"));
        tap(find(decor(dialog), "满减券"));
        tap(find(decor(dialog), "完成"));
        // The 12-yuan voucher covers the whole order, so nothing is left. The payment then goes
        // through get_coupon_order_id with that voucher's sn, which the server marks used.
        assertTrue(texts(content(pay)).contains("- ￥ 12.00"));
        assertTrue(texts(content(pay)).contains("￥ 0.00"));

        confirmWithPassword(pay, "123456");
        waitUntil(() -> codes.contains(1));
        assertEquals("V01", server.lastRequest("get_coupon_order_id").get("coupon_sn").getAsString());
        assertTrue(server.isVoucherUsed("V01"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void voucherChoicesAreCheckedAndCoinsOnlyPayWholeYuanOfTheRest() {
        // BIG's 30 yuan exceed the 12-yuan order, while HALF's 2.5 do not.
        server.addVoucher("u1", "BIG", "大额券", 30f, 0, "");
        server.addVoucher("u1", "HALF", "半元券", 2.5f, 0, "");
        PayActivity pay = open(200, 12);
        tap(find(content(pay), "2张可用"));
        VoucherSelectDialog dialog = (VoucherSelectDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> texts(decor(dialog)).contains("大额券"));
        tap(find(decor(dialog), "大额券"));
        tap(find(decor(dialog), "完成"));
        // The choice is refused with a toast and the amount stays 12, and the same dialog is then
        // used for the next choice.
        assertEquals("代金券的面额不能大于订单金额", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(content(pay)).contains("￥ 12.00"));

        tap(find(decor(dialog), "半元券"));
        tap(find(decor(dialog), "完成"));
        assertTrue(texts(content(pay)).contains("￥ 9.50"));
        tap(find(content(pay), "九玩币(剩余"));
        // 9 whole yuan from coins; the half yuan stays for the channel.
        assertTrue(texts(content(pay)).contains("￥ 0.50"));
        assertTrue(texts(content(pay)).contains("九玩币(剩余 110个九玩币)"));

        // The dialog is opened again and scrolled to its end for 不使用代金券. Dropping the voucher
        // makes the coins cover all 12 yuan: 120 coins go and 80 remain.
        tap(find(content(pay), "2张可用"));
        ListView list = first(decor(dialog), ListView.class);
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> texts(decor(dialog)).contains("不使用代金券"));
        tap(find(decor(dialog), "不使用代金券"));
        tap(find(decor(dialog), "完成"));
        assertTrue(texts(content(pay)).contains("￥ 0.00"));
        assertTrue(texts(content(pay)).contains("九玩币(剩余 80个九玩币)"));
    }

    @Test
    public void theVoucherRulesLinkShowsTheServersTextOrSaysThereIsNone() {
        PayActivity pay = open(0, 12);
        // The rules come from voucher_init_v2, sent with input_id 3. With no rules on the server a
        // toast shows and no VoucherRuleDialog opens.
        tapSpan(content(pay), "代金券使用说明");
        waitUntil(() -> "暂无相关数据，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", server.lastRequest("voucher_init_v2").get("input_id").getAsString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof VoucherRuleDialog);

        server.setVoucherRules("<p>每单限用一张</p>");
        tapSpan(content(pay), "代金券使用说明");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VoucherRuleDialog);
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(texts(decor(rules)).contains("代金券使用说明"));
        WebView web = first(decor(rules), WebView.class);
        // The rule HTML reaches the dialog's WebView through loadDataWithBaseURL unchanged.
        assertEquals("<p>每单限用一张</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** Runs PayActivity's "daijinquan" path: the password screen, then its result back into PayActivity. */
    private void payOnPasswordScreen(PayActivity pay, String voucher) {
        // The password screen is started for a result. Once it finishes, its result code and
        // intent are handed back to PayActivity, as Android would do.
        pay.onPayClick("daijinquan", 12f, voucher, "41", null);
        OtherActivity other = startNext(OtherActivity.class);
        first(content(other), EditText.class).setText("123456");
        tap(find(content(other), "确认支付"));
        waitUntil(other::isFinishing);
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent,
                shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
    }

    @Test
    public void thePasswordScreenPaysWithCoinsAndReportsBackToThePaymentScreen() {
        PayActivity pay = open(200, 12);
        payOnPasswordScreen(pay, "");
        JsonObject order = server.lastRequest("get_order_id");
        // Without a voucher the order has py_id 59 and carries the password; coins pay the 12 yuan
        // and leave 80.
        assertEquals("59", order.get("py_id").getAsString());
        assertEquals("123456", order.get("wjy_pwd").getAsString());
        assertEquals(80, server.coins("u1"));
        assertEquals("80", UserInfoManager.getUserInfo(pay).getWybDollars());
        assertEquals(Arrays.asList(8, 1), codes);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void thePasswordScreenRefusesAWrongPasswordSendsTheVoucherOrderAndReportsFailure() {
        server.addVoucher("u1", "V9", "满减券", 12f, 0, "");
        PayActivity pay = open(0, 12);
        // A wrong password only shows the server's message; the screen stays for another try.
        pay.onPayClick("daijinquan", 12f, "V9", "41", null);
        OtherActivity wrong = startNext(OtherActivity.class);
        // This for-result start is taken off here, so that payOnPasswordScreen below picks up its
        // own start and not this one.
        shadowOf(pay).getNextStartedActivityForResult();
        first(content(wrong), EditText.class).setText("654321");
        tap(find(content(wrong), "确认支付"));
        waitUntil(() -> "支付密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertFalse(server.isVoucherUsed("V9"));

        payOnPasswordScreen(pay, "V9");
        JsonObject order = server.lastRequest("get_order_id");
        // With a voucher the order has py_id 64 and voucher_order_id, and the server marks V9
        // used.
        assertEquals("64", order.get("py_id").getAsString());
        assertEquals("V9", order.get("voucher_order_id").getAsString());
        assertTrue(server.isVoucherUsed("V9"));
        assertEquals(Arrays.asList(8, 1), codes);

        // The same voucher again: the server refuses it, so the screen reports failure (2).
        PayActivity second = screen(12);
        payOnPasswordScreen(second, "V9");
        assertEquals(Arrays.asList(8, 1, 8, 2), codes);
        assertTrue(second.isFinishing());
    }
}
