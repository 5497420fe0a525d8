package com.veldezo.zendanix.sdk.game.device;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 设备信息采集插件接口，由宿主调用
 */
public interface Collectable {

    /**
     * 插件版本号
     */
    String getVersion();

    /**
     * 采集设备信息并上报。json 是宿主提供的参数（例如 device_key），上报结果的状态通过 callback 返回。
     */
    void collect(Activity activity, JSONObject json, CollectCallback callback);
}
