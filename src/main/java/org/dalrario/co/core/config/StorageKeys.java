package org.dalrario.co.core.config;

/**
 * 本地存储（LocalStorageMain）使用的键
 */
public class StorageKeys {

    /**
     * MD5 of the last emulator config body that was received from the server.
     */
    public static final String EMULATOR_CONFIG_MD5 = "emulator_config_md5";
}
