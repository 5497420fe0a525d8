/*
 * Drives the manual transfer way, the payment notice and the customer service link of the payment
 * screen against the fake server. Manual pay opens an OtherActivity with a create-order button,
 * and the order it sends brings up an OrderPayDialog. That dialog's bank form posts a submission
 * with the order, the account, the role and the two entered fields. The notice, reached from
 * either password step, loads server problems page by page until a page adds nothing, and it
 * closes when a load fails.
 */
package com.veldezo.zendanix.sdk.game.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.game.payment.activity.OtherActivity;
import com.veldezo.zendanix.sdk.game.payment.activity.PayActivity;

import org.dalrario.pa.deduction.TitleContentView;
import org.dalrario.pa.paydialog.OrderPayDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Manual (bank transfer) payment, the payment notice and the customer service link. */
@RunWith(RobolectricTestRunner.class)
public class ManualPayTest extends PayScreenFixture {
    /**
     * Each service-center call is stored as its title and URL joined by a space.
     */
    private final List<String> serviceCalls = new ArrayList<>();

    private PayActivity open(String customerService) {
        // Setup runs only while the server's coin balance for u1 is negative. After addUser gives
        // 200, later calls in the same test reuse the user and ways and only open another screen.
        if (server.coins("u1") < 0) {
            login("u1", "13800000000", "1");
            server.addUser("u1", 200, "123456", "13800000000");
            server.addPayWay("50", "人工充值", "manualpay", 0, 1);
            server.addPayWay("31", "微信支付", "wechat_h5", 0, 2);
            server.addPayWay("40", "九玩币", "wanyoubi", 0, 3);
        }
        PayParams params = payParams(12);
        // customerService controls the problem link: with 3 the link shows, with 2 it does not.
        params.customerService = customerService;
        params.onShowOnlineServiceCenter = (title, url) -> serviceCalls.add(title + " " + url);
        return screen(params);
    }

    /** The manual pay screen, opened by tapping its way, with the bank form after 创建支付订单. */
    private Dialog bankForm() {
        PayActivity pay = open("1");
        // Tapping the manual way opens its own screen at once, without 确认支付.
        tap(find(content(pay), "人工充值"));
        OtherActivity other = startNext(OtherActivity.class);
        List<String> shown = texts(content(other));
        assertTrue(shown.toString(), shown.contains("支付订单") && shown.contains("元宝"));
        tap(find(content(other), "创建支付订单"));
        // The dialog appears only after the server answers the order request, hence the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OrderPayDialog);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Collects EditTexts depth-first in child order.
     */
    private static void editTexts(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void fill(Dialog dialog, String name, String bank) {
        List<EditText> fields = new ArrayList<>();
        editTexts(decor(dialog), fields);
        // The form's first field must be the payer name and the second the bank name.
        fields.get(0).setText(name);
        fields.get(1).setText(bank);
    }

    @Test
    public void manualPayCreatesTheOrderAndSendsTheBankTransferForm() {
        Dialog form = bankForm();
        JsonObject order = server.lastRequest("get_order_id");
        // The manual order is sent as get_order_id with py_id 15.
        assertEquals("15", order.get("py_id").getAsString());
        String orderId = server.lastOrderId();
        // The order number and amount are shown in one text, split by a newline.
        assertTrue(texts(decor(form)).contains("订单号：" + orderId + "\n订单金额：￥ 12.00"));

        fill(form, "张三", "招商银行");
        tap(find(decor(form), "提交"));
        // A successful submit closes the form with a toast.
        waitUntil(() -> !form.isShowing());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // There is exactly one submission. Its account and role values come from the login and the
        // pay params, and the name and bank from the form.
        assertEquals(1, server.bankSubmissions().size());
        JsonObject sent = server.bankSubmissions().get(0);
        assertEquals(orderId, sent.get("order_id").getAsString());
        assertEquals(12.0, sent.get("amount").getAsDouble(), 0.001);
        assertEquals("u1", sent.get("core_user").getAsString());
        assertEquals("acc_u1", sent.get("login_account").getAsString());
        assertEquals("角色", sent.get("role_name").getAsString());
        assertEquals("一区", sent.get("role_service_name").getAsString());
        assertEquals("3", sent.get("role_server_id").getAsString());
        assertEquals("张三", sent.get("bank_user_name").getAsString());
        assertEquals("招商银行", sent.get("bank_name").getAsString());
    }

    @Test
    public void anEmptyBankFieldIsRefusedAndNothingIsSent() {
        Dialog form = bankForm();
        // A name of only a space counts as empty. Each missing field is refused with its own
        // toast, nothing is sent and the form stays open.
        fill(form, " ", "招商银行");
        tap(find(decor(form), "提交"));
        assertEquals("请输入付款人姓名", ShadowToast.getTextOfLatestToast());
        fill(form, "张三", "");
        tap(find(decor(form), "提交"));
        assertEquals("请输入付款银行名称", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> true);
        assertTrue(server.bankSubmissions().isEmpty());
        assertTrue(form.isShowing());
    }

    @Test
    public void withoutOrderBaseDataNoManualOrderIsSentAndTheScreenStays() {
        PayActivity pay = open("1");
        // Without orderBaseData the manual order cannot be built, so no request is sent and the
        // screen stays.
        PayManager.getInstance().payParams.orderBaseData = null;
        tap(find(content(pay), "人工充值"));
        OtherActivity other = startNext(OtherActivity.class);
        tap(find(content(other), "创建支付订单"));
        waitUntil(() -> true);
        assertNull(server.lastRequest("get_order_id"));
        assertFalse(other.isFinishing());
    }

    /** Scrolls the notice list to its end until the condition holds. */
    private static void scrollUntil(OtherActivity notice, BooleanSupplier condition) {
        ListView rows = first(content(notice), ListView.class);
        waitUntil(() -> {
            // Each wait round scrolls again, so that any page that has arrived extends the list
            // and its end is reached again.
            rows.setSelection(rows.getAdapter().getCount() - 1);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void thePasswordScreensLinkOpensTheNoticeWhichLoadsPagesAndCloses() {
        for (int i = 1; i <= 15; i++) {
            server.addProblem("4", "问题" + i, "回答" + i);
        }
        PayActivity pay = open("1");
        // The password screen's 什么是支付密码 link opens the notice as another OtherActivity, whose list
        // asks comm_problem with class_type 4.
        pay.onPayClick("daijinquan", 12f, "", "41", null);
        OtherActivity password = startNext(OtherActivity.class);
        tap(find(content(password), "什么是支付密码"));
        OtherActivity notice = startNext(OtherActivity.class);
        waitUntil(() -> texts(content(notice)).contains("问题1"));
        assertEquals("4", server.lastRequest("comm_problem").get("class_type").getAsString());
        ListView rows = first(content(notice), ListView.class);
        assertTrue(rows.getChildAt(0) instanceof TitleContentView);
        assertTrue(texts(rows.getChildAt(0)).containsAll(Arrays.asList("问题1", "回答1")));

        scrollUntil(notice, () -> texts(content(notice)).contains("问题15"));
        // Fifteen problems need a second page, after which all 15 rows are listed.
        assertEquals("2", server.lastRequest("comm_problem").get("page").getAsString());
        assertEquals(15, rows.getAdapter().getCount());

        // The close control is the second child of the title bar that holds 支付说明.
        View titleBar = (View) find(content(notice), "支付说明").getParent();
        tap(((ViewGroup) titleBar).getChildAt(1));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void theNoticeStopsAfterAnEmptyPageAndClosesOnAFailure() throws Exception {
        for (int i = 1; i <= 10; i++) {
            server.addProblem("4", "问题" + i, "回答" + i);
        }
        PayActivity pay = open("1");
        // The password dialog's link opens the same notice.
        tap(find(content(pay), "九玩币(剩余"));
        tap(find(content(pay), "确认支付"));
        View passwordDialog = decor(ShadowDialog.getLatestDialog());
        tap(find(passwordDialog, "什么是星游平台支付密码"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("statement_of_paymentview", intent.getStringExtra("type"));
        OtherActivity notice = startNext(OtherActivity.class);
        // Ten problems fill the first page, and page 2 adds nothing. Twenty more scroll rounds
        // still ask for no page 3.
        scrollUntil(notice, () -> "2".equals(server.lastRequest("comm_problem").get("page").getAsString()));
        for (int i = 0; i < 20; i++) {
            scrollUntil(notice, () -> true);
        }
        assertEquals("2", server.lastRequest("comm_problem").get("page").getAsString());
        assertEquals(10, first(content(notice), ListView.class).getAdapter().getCount());

        int deadPort;
        // The try block closes the socket, which leaves a free port with no listener. The proxy
        // port is pointed there so the next notice load fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        int toasts = ShadowToast.shownToastCount();
        tap(find(passwordDialog, "什么是星游平台支付密码"));
        OtherActivity failed = startNext(OtherActivity.class);
        // A failed first load toasts and closes the notice before its title is ever shown.
        waitUntil(failed::isFinishing);
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertFalse(texts(content(failed)).contains("支付说明"));
    }

    @Test
    public void theProblemLinkCallsTheHostsServiceCenterWithTheFeedbackUrlOfTheModel() {
        // The link passes 客服中心 and a feedback URL. The URL's host follows the skd_model value in
        // LocalStorageMain, read again at each tap.
        PayActivity pay = open("3");
        tapSpan(content(pay), "支付遇到问题？");
        LocalStorageMain.getInstance(pay).putInt("skd_model", 2);
        tapSpan(content(pay), "支付遇到问题？");
        assertEquals(2, serviceCalls.size());
        assertTrue(serviceCalls.get(0).startsWith("客服中心 https://api.feedback-main.example/"));
        assertTrue(serviceCalls.get(1).startsWith("客服中心 https://api.feedback-alt.example/"));

        PayActivity without = open("2");
        assertFalse(texts(content(without)).contains("支付遇到问题？"));
    }
}
