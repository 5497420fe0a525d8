/*
 * Serializable holder for one payment order's details: order ids, pay way, server, game and role
 * names, device and session, card data and amounts. totalFee and amount both hold the price.
 * setTotalFee copies the fee into amount, and setAmount can then replace amount alone, so the two
 * differ only when setAmount is called after setTotalFee.
 */
package com.veldezo.zendanix.sdk.game.payment;

import java.io.Serializable;

/**
 * Every field is a String, int, float or boolean, so default Java serialization covers the whole
 * object, for example as a Bundle or Intent extra.
 */
public class PayOrder implements Serializable {
    private String payId;
    private int gameServerId;
    private String payWay;
    private String cpOrderId;
    private int totalFee;// 金额
    private int ratio;// 兑换比例
    private String coinName;// 平台 币别名

    private String userId;
    private String packetId;
    private String gameId;
    private String gameName;
    private String roleName;// 游戏中的角色名
    private String serviceArea;// 服务器名字
    private String sessionId;
    private String deviceId;// 设备id
    private String cardNumber;
    private String cardPassword;
    private String awardCode;// 礼包码
    private boolean revisable;// 是否可修改充值金额
    /**
     * Float copy of totalFee unless overwritten; for example, setTotalFee(600) makes amount 600.0.
     */
    private float amount;// 实际支付金额

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public int getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(int gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
        // Also resets amount, so calling setTotalFee after setAmount discards the earlier value;
        // for example, setAmount(5.5f) followed by setTotalFee(6) leaves amount at 6.0.
        this.amount = totalFee;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        // Changes only amount; totalFee keeps its value.
        this.amount = amount;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServiceArea() {
        return serviceArea;
    }

    public void setServiceArea(String serviceArea) {
        this.serviceArea = serviceArea;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setRevisable(boolean revisable) {
        this.revisable = revisable;
    }
}
