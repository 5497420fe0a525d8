package com.veldezo.zendanix.sdk.base.share;

/**
 * 视图关闭回调
 */
public interface ViewCloseCallback {

    /**
     * 视图请求关闭时调用
     */
    void onClose();
}
