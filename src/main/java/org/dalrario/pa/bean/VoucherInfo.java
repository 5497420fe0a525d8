/*
 * Gson fills these fields from the coupon JSON using the names in @SerializedName. @Keep stops
 * shrinking from renaming or removing them. couponSn is public and has no getter; the other fields
 * are read through getters.
 */
package org.dalrario.pa.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 代金券，由 voucher_init_v2 的 coupons 解析
 */
@Keep
public class VoucherInfo {
    @SerializedName("coupon_sn")
    public String couponSn;
    @SerializedName("name")
    private String name;
    @SerializedName("amount")
    private float amount;// 面额
    @SerializedName("min_amount")
    private int minAmount;// 最低使用金额
    @SerializedName("end_time")
    private String endTime;

    public String getName() {
        return name;
    }

    public float getAmount() {
        return amount;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public String getEndTime() {
        return endTime;
    }
}
