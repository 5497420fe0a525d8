/*
 * Checks that WeChat and UnionPay channel results reach the host callback's code list and that the
 * screens handling them close. Both tests log in and call PayPlugin.pay first, so a callback is in
 * place before any handler reports.
 */
package com.veldezo.zendanix.sdk.game.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayAssistEx;
import com.veldezo.zendanix.sdk.game.HostFixture;
import com.veldezo.zendanix.sdk.game.payment.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChannelResultTest extends HostFixture {

    @Test
    public void wechatPayResponsesReachTheHostAndTheEntryCloses() {
        login("u1", "13800000000", "1");
        new PayPlugin().pay(host, payParams(12), callback);
        // Only ERR_OK gives 1, and a user cancel gives 2 like the errors. No PayActivity is built
        // in this test, and the list holds no 8.
        int[] errCodes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM,
                BaseResp.ErrCode.ERR_SENT_FAILED};
        for (int errCode : errCodes) {
            // A fresh entry activity is built for each response, because each one finishes after
            // onResp, and the loop asserts that for every code.
            WXPayEntryHandler entry = Robolectric.buildActivity(WXPayEntryHandler.class).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            entry.onResp(resp);
            assertTrue(entry.isFinishing());
        }
        // any other error, such as ERR_SENT_FAILED, is a failure too
        assertEquals(Arrays.asList(1, 2, 2, 2), codes);
    }

    @Test
    public void unionPayScreenForwardsTheResultToTheHandler() throws Exception {
        // Reset first, because startPayCount and lastTn are static and are checked below for this
        // payment alone.
        UPPayAssistEx.reset();
        login("u1", "13800000000", "1");
        server.addUser("u1", 0, "123456", "13800000000");
        server.addPayWay("41", "银联支付", "upmp2", 0, 1);
        // The server builds the order's tn from this template, so the control must get "tn-" plus
        // the new order id.
        server.setOrderFields("41", Collections.singletonMap("tn", "tn-{order_id}"));
        new PayPlugin().pay(host, payParams(12), callback);
        PayActivity pay = startNext(PayActivity.class);
        waitUntil(() -> content(pay) != null && texts(content(pay)).contains("确认支付"));
        tap(find(content(pay), "确认支付"));
        waitUntil(() -> UPPayAssistEx.startPayCount == 1);
        assertEquals("tn-" + server.lastOrderId(), UPPayAssistEx.lastTn);
        // the control's screen answers "cancel" unless a test set another answer; Android hands it back
        Intent control = shadowOf(pay).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(UPPayAssistEx.PayResultActivity.class, control).setup().get();
        shadowOf(pay).receiveResult(control, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // PayActivity's own onActivityResult is not public, so it is called through reflection
        // with request code 10 and RESULT_OK to feed it the results the control could return.
        Method onActivityResult = PayActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        for (String result : new String[]{"success", "fail", "other"}) {
            onActivityResult.invoke(pay, 10, Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
        }
        onActivityResult.invoke(pay, 10, Activity.RESULT_OK, null);
        // Five results reached the screen: the control's cancel, then success, fail, other and a
        // null intent. After 8 only 3, 1 and 2 are listed, so two of them add no code.
        assertEquals(Arrays.asList(8, 3, 1, 2), codes);
        assertTrue(pay.isFinishing());
    }
}
