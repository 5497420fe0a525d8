/*
 * Stores the current user as one JSON string under a single key in LocalStorageMain and turns it
 * back into a UserInfo on every read. Reads never return null: an empty value, malformed JSON or a
 * null parse all fall back to a fresh UserInfo.
 */
package com.veldezo.zendanix.sdk.base.share;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.veldezo.zendanix.sdk.base.bean.UserInfo;

/**
 * 当前登录用户的存取，用户信息以 JSON 保存在 LocalStorageMain 中
 */
public class UserInfoManager {

    private static final String KEY_USER_INFO = "user_info";

    /**
     * 获取当前用户，无人登录时返回空的 UserInfo（getCoreUser() 为空），不会返回 null
     */
    public static UserInfo getUserInfo(Context context) {
        String json = LocalStorageMain.getInstance(context).getString(KEY_USER_INFO, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                UserInfo userInfo = new Gson().fromJson(json, UserInfo.class);
                if (userInfo != null) {
                    return userInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new UserInfo();
    }

    /**
     * 保存当前用户，传 null 表示退出登录
     */
    public static void setUserInfo(Context context, UserInfo userInfo) {
        // Logging out writes an empty string rather than removing the key; getUserInfo treats an
        // empty value as no user.
        String json = userInfo == null ? "" : new Gson().toJson(userInfo);
        LocalStorageMain.getInstance(context).putString(KEY_USER_INFO, json);
    }

    /**
     * 获取当前用户在游戏（CP）侧的 id
     */
    public static String getCpOpenId(Context context) {
        // Reads and parses the stored JSON again on every call, and returns null when nobody is
        // logged in.
        return getUserInfo(context).getCpOpenId();
    }
}
