/*
 * Reuses the whole IpaynowPayHandler flow and only changes the channel type it reports, here
 * IpaynowPlugin.PAY_CHANNEL_WECHAT.
 */
package org.dalrario.pa.channel;

import com.ipaynow.plugin.api.IpaynowPlugin;

/**
 * 现在支付的微信支付（nowwxpay）：与现在支付的支付宝支付相同，只是支付渠道为微信。
 */
public class UnionpayIpaynowPayHandler extends IpaynowPayHandler {
    @Override
    protected String payChannelType() {
        return IpaynowPlugin.PAY_CHANNEL_WECHAT;
    }
}
