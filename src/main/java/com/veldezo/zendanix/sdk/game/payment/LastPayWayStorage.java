/*
 * Remembers the last payment method per logged-in user by storing it in LocalStorageMain under the
 * key "<coreUserId>_last_payway". Saving and reading build the key the same way, so a value saved
 * for one user is not seen by another.
 */
package com.veldezo.zendanix.sdk.game.payment;

import android.content.Context;

import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;

public class LastPayWayStorage {
    public static void saveLastPayWay(Context context, String payway) {
        if (context == null) {
            return;
        }
        // 获取当前登录的用户id
        String coreUserId = UserInfoManager.getUserInfo(context).getCoreUser();
        String key = coreUserId + "_last_payway";
        LocalStorageMain.getInstance(context).putString(key, payway);
    }

    public static String getLastPayWay(Context context) {
        String payway = "";
        if (context == null) {
            return payway;
        }
        String coreUserId = UserInfoManager.getUserInfo(context).getCoreUser();
        String key = coreUserId + "_last_payway";

        // Falls back to an empty string when this user has never saved a pay way.
        payway = LocalStorageMain.getInstance(context).getString(key, "");
        return payway;
    }
}
