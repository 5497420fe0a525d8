/*
 * Gathers the JSON key names of the device-state report in one place, so the code that builds the
 * report and the code that reads it share the exact strings. The constant values are what travels
 * in the JSON. Renaming a constant changes nothing on the wire, but changing a value changes the
 * report's format.
 */
package org.dalrario.co.core.config;

/**
 * 设备状态上报请求中的 JSON 键
 */
public class PluginKeys {

    public static final String PLUGIN_NETWORK = "plugin_network";
    public static final String PLUGIN_CLIENT_TIME = "plugin_client_time";
    public static final String PLUGIN_SIM_STATE = "plugin_sim_state";
    public static final String PLUGIN_NETWORK_CARRIER = "plugin_network_carrier";
    public static final String PLUGIN_ADB = "plugin_adb";
    public static final String PLUGIN_LOCK_PASSWORD = "plugin_lock_password";
    public static final String PLUGIN_GRAVITY_CHANGE = "plugin_gravity_change";
    public static final String PLUGIN_LIGHT_SENSOR = "plugin_light_sensor";
    public static final String PLUGIN_CHARGED_STATE = "plugin_charged_state";
    public static final String PLUGIN_POWER_LEVEL = "plugin_power_level";
    public static final String PLUGIN_CELL_TEMPERATURE = "plugin_cell_temperature";
    public static final String PLUGIN_BASE_BAND = "plugin_base_band";
    public static final String PLUGIN_CPU_MODEL = "plugin_cpu_model";
    public static final String PLUGIN_CPU_HARDWARE = "plugin_cpu_hardware";
    public static final String PLUGIN_APP_NUM = "plugin_app_num";
    public static final String PLUGIN_ROOT_STATE = "plugin_root_state";
    public static final String PLUGIN_MOCK_LOCATION_STATE = "plugin_mock_location_state";
    public static final String PLUGIN_DEBUG_STATE = "plugin_debug_state";
    public static final String PLUGIN_PROXY = "plugin_proxy";
    public static final String PLUGIN_VPN = "plugin_vpn";
    public static final String PLUGIN_USB = "plugin_usb";
    /**
     * Unlike its neighbours this key has no "plugin_" prefix, so code that picks report keys by
     * that prefix will not match it.
     */
    public static final String TIME = "time";
    public static final String PLUGIN_DEVICE_KEY = "plugin_device_key";
}
