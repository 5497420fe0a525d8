/*
 * Maps a payment channel code string to a new PayHandler, creating a fresh object on every call,
 * by exact and case-sensitive string comparison; callers get null for any code not listed, so they
 * must check the result before use.
 */
package com.veldezo.zendanix.sdk.game.payment;

import org.dalrario.pa.channel.AlipayClientPayHandler;
import org.dalrario.pa.channel.AlipayPayHandler;
import org.dalrario.pa.channel.AlipaysSchemePayHandler;
import org.dalrario.pa.channel.CmbAlipayH5PayHandler;
import org.dalrario.pa.channel.H5GenericPayHandler;
import org.dalrario.pa.channel.H5PayChannel;
import org.dalrario.pa.channel.H5UriPayHandler;
import org.dalrario.pa.channel.HjWxPayHandler;
import org.dalrario.pa.channel.IpaynowPayHandler;
import org.dalrario.pa.channel.PayHandler;
import org.dalrario.pa.channel.UnionPayChannel;
import org.dalrario.pa.channel.UnionpayIpaynowPayHandler;

public class PayChannelFactory {

    /**
     * channelType must be non-null, since equals is called on it; a null code throws
     * NullPointerException rather than returning null.
     */
    public static PayHandler createChannel(String channelType) {
        // Stays null unless one of the branches below matches.
        PayHandler channel = null;
        if (channelType.equals("upmp2")) {
            channel = new UnionPayChannel();
        } else if (channelType.equals("alipay_wap")) {
            channel = new AlipayClientPayHandler();
        } else if (channelType.equals("alipay_h5")) {
            channel = new H5UriPayHandler();
        } else if (channelType.equals("now_alipay")) {
            channel = new IpaynowPayHandler();
        } else if (channelType.equals("now_alipay_h5")) {
            channel = new H5GenericPayHandler();
        } else if (channelType.equals("now_upmp_alipay_h5")){
            channel = new AlipaysSchemePayHandler();
        } else if (channelType.equals("nowwxpay")) {
            channel = new UnionpayIpaynowPayHandler();
        } else if (channelType.equals("wechat_h5")) {
            channel = new H5PayChannel();
        } else if (channelType.equals("alipay_app2")) {
            channel = new AlipayPayHandler();
        } else if (channelType.equals("cmb_alipay_H5")) {// 招行支付宝h5支付
            channel = new CmbAlipayH5PayHandler();
        } else if (channelType.equals("hj_wx_pay")) {// 微信支付
            channel = new HjWxPayHandler();
        }
        return channel;
    }
}
