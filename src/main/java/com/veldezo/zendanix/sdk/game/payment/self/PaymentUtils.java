package com.veldezo.zendanix.sdk.game.payment.self;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldezo.zendanix.sdk.base.share.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */

public class PaymentUtils {


    /**
     * Writes the order fields into a copy of param and returns the copy; param stays as it is.
     * A null param or a JSONException gives null. py_version is "2" for payId "64" or "73";
     * otherwise it is payChannel.
     */
    public static JSONObject fillOrderParams(Context context, JSONObject param, String centerUid,
                                             String payId, String payChannel, String userId, String price, String orderId, String serverId,
                                             String productId, String productName) {
        if (param == null) {
            return null;
        }
        try {
            param = new JSONObject(param.toString());
            param.put("py_id", payId);
            if ("64".equals(payId) || "73".equals(payId)) {
                param.put("py_version", "2");
            } else {
                param.put("py_version", payChannel);
            }
            param.put("amount", price);
            param.put("cp_open_id", userId);
            param.put("core_user", centerUid);
            param.put("role_server_id", serverId);
            param.put("co_order_id", orderId);
            param.put("good_id", productId);
            param.put("good_name", productName);
            param.put("open_id", UserInfoManager.getUserInfo(context).getOpenId());
            return param;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断当前是否有网络可用
     *
     * @param context 上下文
     * @return true or false
     */
    public static boolean hasNetwork(Context context) {
        // Checks only that the active network is available. Returns false when there is no
        // ConnectivityManager or no active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isAvailable();
        }
        return false;
    }
}
