/*
 * Carries the parameters for opening the payment page: the device, package and game ids, role and
 * server, the game's order id, the requested amount with its ratio and coin name, whether the
 * amount may be changed, and the payment methods offered. Every field is a primitive, a String or
 * a list of Serializable PayWayInfo. The whole object can therefore be serialized, as long as the
 * list passed to setPayWayInfoList is itself a serializable implementation. The accessors do no
 * checks, so unset fields stay null, 0 or false.
 */
package org.dalrario.pa.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 启动支付页面的订单参数
 */
public class PaymentInfo implements Serializable {
    private String deviceId;
    private int packageId;
    private int gameId;
    private String gameName;
    private String roleName;
    private String serverName;
    private String serverId;
    private String cpOrderId;
    /**
     * This amount is an int, while a voucher's face value in VoucherInfo is a float.
     */
    private int requestAmount;// 请求金额
    private int ratio;// 兑换比例
    private String coinName;
    private boolean amountSelectable;// 是否可修改充值金额
    private List<PayWayInfo> payWayInfoList;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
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

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public int getRequestAmount() {
        return requestAmount;
    }

    public void setRequestAmount(int requestAmount) {
        this.requestAmount = requestAmount;
    }

    public int getRatio() {
        return ratio;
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

    public boolean isAmountSelectable() {
        return amountSelectable;
    }

    public void setAmountSelectable(boolean amountSelectable) {
        this.amountSelectable = amountSelectable;
    }

    public List<PayWayInfo> getPayWayInfoList() {
        return payWayInfoList;
    }

    /**
     * The list is stored and returned as given, so later changes made through either reference
     * show up in this object.
     */
    public void setPayWayInfoList(List<PayWayInfo> payWayInfoList) {
        this.payWayInfoList = payWayInfoList;
    }
}
