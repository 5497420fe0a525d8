/*
 * Holds the logged-in user as String fields so that UserInfoManager can write and read it through
 * Gson as one JSON object. The two amount fields start at "0", so a fresh instance reads as zero.
 * The identity fields stay null until they are set, and a null coreUser is how callers tell that
 * nobody is logged in.
 */
package com.veldezo.zendanix.sdk.base.bean;

/**
 * 当前登录用户的信息，由 UserInfoManager 以 JSON 形式保存
 */
public class UserInfo {

    /**
     * 平台用户 id，为空表示未登录
     */
    private String coreUser;
    private String loginAccount;
    private String sessionId;
    private String openId;
    /**
     * 游戏（CP）侧的用户 id
     */
    private String cpOpenId;
    /**
     * 绑定的手机号，为空表示未绑定
     */
    private String mobile;
    /**
     * 支付密码标记，为空表示未设置支付密码
     */
    private String coinPassword;
    /**
     * 可用代金券张数
     */
    private String vouchers = "0";
    /**
     * 平台币余额
     */
    private String wybDollars = "0";

    public String getCoreUser() {
        return coreUser;
    }

    public void setCoreUser(String coreUser) {
        this.coreUser = coreUser;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getCpOpenId() {
        return cpOpenId;
    }

    public void setCpOpenId(String cpOpenId) {
        this.cpOpenId = cpOpenId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCoinPassword() {
        return coinPassword;
    }

    public void setCoinPassword(String coinPassword) {
        this.coinPassword = coinPassword;
    }

    /**
     * Returns "0" on a fresh instance or a stored JSON that lacks the field.
     */
    public String getVouchers() {
        return vouchers;
    }

    public void setVouchers(String vouchers) {
        this.vouchers = vouchers;
    }

    public String getWybDollars() {
        return wybDollars;
    }

    /**
     * Takes an int but stores its decimal text, so the getter still returns a String; for example,
     * 55 is stored as "55".
     */
    public void setWybDollars(int wybDollars) {
        this.wybDollars = String.valueOf(wybDollars);
    }
}
