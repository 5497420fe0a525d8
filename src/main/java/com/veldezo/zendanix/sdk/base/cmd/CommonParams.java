/*
 * Collects the device, app and current-user values that go with every request into one object of
 * public String fields. create fills them from Android settings, the package manager, Build and
 * the stored user. The two helpers turn a missing or failing lookup into an empty string, so
 * deviceId and appVersion are never null.
 */
package com.veldezo.zendanix.sdk.base.cmd;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.annotations.SerializedName;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;

/**
 * The common parameters that every request carries. Only public String instance fields: FieldCopier
 * copies each declared field into the Params subclasses as a String. Keys that a Params subclass
 * declares itself (core_user, session_id, login_account, ...) must not appear here, or Gson finds
 * the key twice.
 */
public class CommonParams {

    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("os")
    public String os;
    @SerializedName("os_version")
    public String osVersion;
    @SerializedName("model")
    public String model;
    @SerializedName("open_id")
    public String openId;

    /**
     * 根据设备信息和当前登录用户生成公共参数
     */
    public static CommonParams create(Context context) {
        CommonParams params = new CommonParams();
        // ANDROID_ID can be null or unreadable in some environments; the helper returns "" in both
        // cases.
        params.deviceId = getAndroidId(context);
        params.packageName = context.getPackageName();
        params.appVersion = getAppVersion(context);
        params.os = "android";
        params.osVersion = Build.VERSION.RELEASE;
        params.model = Build.MODEL;
        // Null when nobody has logged in, because getUserInfo then returns a fresh UserInfo whose
        // openId is unset.
        params.openId = UserInfoManager.getUserInfo(context).getOpenId();
        return params;
    }

    private static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getAppVersion(Context context) {
        try {
            // getPackageInfo throws when the package cannot be found; the catch below then returns
            // "".
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
