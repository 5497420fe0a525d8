package org.dalrario.co.core.config;

/**
 * 设备信息采集服务的接口地址
 */
public class Urls {

    /**
     * 模拟器特征配置
     */
    public static final String HARDWARE_INFO = "https://collect.sdk-service.example/collect_api/hardware_info";

    /**
     * 设备状态上报
     */
    public static final String DEVICE_REPORT = "https://collect.sdk-service.example/collect_api/device_report";
}
