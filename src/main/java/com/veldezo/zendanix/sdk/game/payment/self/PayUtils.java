/*
 * Static helpers for payment requests: one adds the standard payment fields to a JSON body, and
 * one checks connectivity, which BaseRequest and HttpTask call before any network work.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldezo.zendanix.sdk.base.share.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {

    /**
     * 填充公共的支付参数
     *
     * @param jsonObject   JSON 对象
     * @param amount       交易金额
     * @param roleServerId 服务器 ID
     * @param goodId       物品 ID
     * @param goodName     物品名称
     * @return 返回 JSON 对象
     */
    public static JSONObject fillPaymentParams(Context context, JSONObject jsonObject, String coreUser, String pyId,
                                               String pyVersion, String cpOpenId, String amount, String coOrderId,
                                               String roleServerId, String goodId, String goodName) {
        // A null object returns null; otherwise the same instance is filled and returned. With
        // org.json, a null argument removes that key instead of storing it.
        if (jsonObject == null)
            return null;

        try {
            jsonObject.put("py_id", pyId);
            jsonObject.put("py_version", pyVersion);
            jsonObject.put("amount", amount);
            jsonObject.put("cp_open_id", cpOpenId);
            jsonObject.put("core_user", coreUser);
            jsonObject.put("role_server_id", roleServerId);
            jsonObject.put("co_order_id", coOrderId);
            jsonObject.put("good_id", goodId);
            jsonObject.put("good_name", goodName);
            // open_id always comes from the stored user info for this context, not from a
            // parameter.
            jsonObject.put("open_id", UserInfoManager.getUserInfo(context).getOpenId());
            return jsonObject;
        } catch (JSONException e) {
            // A JSONException returns null, even though some keys may already have been written
            // into the caller's object.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when an active network exists and reports itself available; a missing
     * ConnectivityManager counts as no network.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }
}
