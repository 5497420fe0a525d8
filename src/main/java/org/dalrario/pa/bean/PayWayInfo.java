/*
 * A serializable record of one payment method: its id, display name, type code, icon name, tag and
 * rank. It is held in PaymentInfo's list and is serialized with it. The accessors only store and
 * return values, so an unset field stays null or 0.
 */
package org.dalrario.pa.bean;

import java.io.Serializable;

/**
 * 一种支付方式
 */
public class PayWayInfo implements Serializable {
    private String payWayId;
    private String name;
    private String payType;// 支付方式代码，如 wechat_h5、wanyoubi
    private int tag;
    private int rank;
    private String iconName;

    public String getPayWayId() {
        return payWayId;
    }

    public void setPayWayId(String payWayId) {
        this.payWayId = payWayId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
