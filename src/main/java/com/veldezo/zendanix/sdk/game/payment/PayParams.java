/*
 * Plain holder of the host's order, role, server and currency settings plus its payment methods
 * and customer-service hook; all fields are public and set directly, with no validation.
 */
package com.veldezo.zendanix.sdk.game.payment;

import org.json.JSONObject;

import java.util.List;

/**
 * 宿主传入的支付参数与游戏配置。
 */
public class PayParams {
    public String recharge;// "1" 可充值，"2" 暂不开放充值
    public int requestAmount;// 请求金额（元）
    public String deviceId;
    public int packetId;
    public int gameId;
    public String gameName;
    public String roleName;
    public String serverName;
    public String serverId;
    public String cpOrderId;
    public int ratio;// 兑换比例
    public String coinName;
    public List<PayWay> payWayList;
    public boolean isLandscapeMode;
    public String customerService;// "1"、"3" 显示客服入口
    public OnlineServiceCenter onShowOnlineServiceCenter;
    public JSONObject orderBaseData;// 下单请求的基础参数
    public String pyVersion;
    public String productId;
    public String productName;

    /**
     * 宿主给出的支付方式
     */
    public static class PayWay {
        public String id;
        public String name;
        public String code;
        public int tag;
        public int rank;
    }

    /**
     * 宿主的在线客服中心
     */
    public interface OnlineServiceCenter {
        /**
         * Called with a title and a URL to open the host's service page.
         */
        void show(String title, String url);
    }
}
