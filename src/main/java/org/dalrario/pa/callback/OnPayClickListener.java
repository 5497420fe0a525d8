/*
 * Fired when the user confirms payment with the chosen pay way, amount, coupon and pay way id.
 */
package org.dalrario.pa.callback;

import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;

/**
 * 确认支付。results 不为空时是已经获取的订单。
 */
public interface OnPayClickListener {

    void onPayClick(String payWay, float amount, String coupon, String payWayId, CmdGetOrderId.Results results);
}
