/*
 * Differs from the other H5 handlers only in the pay type string it returns.
 */
package org.dalrario.pa.channel;

/**
 * 现在支付的支付宝 H5 支付：与微信 H5 支付一样打开 H5PayActivity，pay_type 为 "now_alipay_h5"。
 */
public class H5GenericPayHandler extends H5PayChannel {
    @Override
    protected String payType() {
        return "now_alipay_h5";
    }
}
