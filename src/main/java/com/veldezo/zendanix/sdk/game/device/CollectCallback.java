package com.veldezo.zendanix.sdk.game.device;

import android.app.Activity;

/**
 * 设备信息上报结果回调
 */
public interface CollectCallback {

    /**
     * @param status   服务器返回的状态；回传的 passthrough 或 time 不一致时为 1
     * @param activity 发起采集的 Activity
     */
    void onCallback(int status, Activity activity);
}
