/*
 * Supplies just the pay type; the H5 page flow comes from H5PayChannel.
 */
package org.dalrario.pa.channel;

/**
 * 支付宝 H5 支付：与微信 H5 支付一样打开 H5PayActivity，pay_type 为 "alipay_h5"。
 */
public class H5UriPayHandler extends H5PayChannel {
    @Override
    protected String payType() {
        return "alipay_h5";
    }
}
