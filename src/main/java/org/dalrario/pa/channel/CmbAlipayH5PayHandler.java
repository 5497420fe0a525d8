/*
 * Overrides nothing but payType, so every other step comes from H5PayChannel.
 */
package org.dalrario.pa.channel;

/**
 * 招行支付宝 H5 支付：与微信 H5 支付一样打开 H5PayActivity，pay_type 为 "cmb_alipay_H5"。
 */
public class CmbAlipayH5PayHandler extends H5PayChannel {
    @Override
    protected String payType() {
        return "cmb_alipay_H5";
    }
}
