/*
 * Wraps one private SharedPreferences file in typed get and put methods, with a single shared
 * instance tied to the application context. getInstance rebuilds the instance when the application
 * context differs from the cached one. Puts use apply, which updates the in-memory values at once
 * and writes to disk later, so a get that follows already sees the new value.
 */
package com.veldezo.zendanix.sdk.base.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地存储（SharedPreferences 封装）
 */
public class LocalStorageMain {

    private static final String PREFERENCES_NAME = "zendanix_sdk_local_storage";
    private static LocalStorageMain instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private LocalStorageMain(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (e.g. a restarted process) gets a new one.
     */
    public static synchronized LocalStorageMain getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            // Falls back to the given context when it has no application context.
            appContext = context;
        }
        // Compares by identity; any other application context replaces the cached instance and its
        // preferences handle.
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalStorageMain(appContext);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes in the background and reports no failure, so a write is not confirmed when
        // this returns.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
