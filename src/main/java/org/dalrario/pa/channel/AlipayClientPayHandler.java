/*
 * Supplies only the pay type; all other behaviour comes from H5PayChannel.
 */
package org.dalrario.pa.channel;

/**
 * 支付宝网页支付：与微信 H5 支付一样打开 H5PayActivity，pay_type 为 "alipay_wap"。
 */
public class AlipayClientPayHandler extends H5PayChannel {
    @Override
    protected String payType() {
        return "alipay_wap";
    }
}
