package com.veldezo.zendanix.sdk.game.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldezo.zendanix.sdk.game.HostFixture;
import com.veldezo.zendanix.sdk.game.payment.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest extends HostFixture {

    @Test
    public void payShowsThePaymentScreenWithTheServersWaysAndAmount() {
        login("u1", "13800000000", "1");
        server.addUser("u1", 0, "123456", "13800000000");
        server.setSubject("subject-A");
        server.addPayWay("31", "微信支付", "wechat_h5", 0, 1);
        server.addPayWay("32", "支付宝", "alipay_h5", 0, 2);
        new PayPlugin().pay(host, payParams(12, "upmp2"), callback);

        PayActivity pay = startNext(PayActivity.class);
        waitUntil(() -> content(pay) != null && texts(content(pay)).contains("确认支付"));
        List<String> shown = texts(content(pay));
        System.out.println(shown);
        assertEquals(Arrays.asList(8), codes);
        assertEquals("subject-A", data.get(0).optString("subject_id"));
        assertTrue(shown.contains("支付订单"));
        assertTrue(shown.toString(), shown.contains("微信支付"));
        assertTrue(shown.toString(), shown.contains("支付宝"));
    }

    @Test
    public void aUserWhoIsNotLoggedInIsTurnedAway() {
        new PayPlugin().pay(host, payParams(12), callback);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(3), codes);
    }
}
