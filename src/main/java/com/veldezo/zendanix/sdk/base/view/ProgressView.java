package com.veldezo.zendanix.sdk.base.view;

/**
 * 网络请求时显示的加载进度
 */
public interface ProgressView {

    /**
     * 显示加载进度
     */
    void show();

    /**
     * 关闭加载进度，未显示时不做处理
     */
    void close();
}
