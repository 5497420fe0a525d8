/*
 * Collects a device risk report in three chained asynchronous steps. collect first fetches the
 * emulator-detection config and, only when its digest has changed, stores the new lists in
 * DeviceSnapshot's static fields. It then takes a DeviceSnapshot, and once the snapshot is ready
 * it sends the snapshot together with the caller's JSON through ReportClient. The report's status
 * goes to the callback. The callback, activity and retryCount fields are shared across these
 * steps, so a new collect call replaces the callback and activity used by any report still
 * pending.
 */
package com.veldezo.zendanix.sdk.game.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.dalrario.co.core.DigestUtil;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import org.dalrario.co.core.config.PluginKeys;
import org.dalrario.co.core.config.StorageKeys;

public class CollectPlugin implements Collectable {

    private CollectCallback callback;
    private Activity activity;

    @Override
    public String getVersion() {
        return "1.2.6";
    }

    @Override
    public void collect(final Activity activity, final JSONObject json, CollectCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Every outcome here, including failure, goes on to collectDeviceState, so a report is
        // sent even when the config cannot be fetched.
        new CmdGetHardwareInfo().request(activity, json.toString(), new ResultCallback<String>() {

            @Override
            public void onSuccess(String result, String passthrough) {
                LocalStorageMain storage = LocalStorageMain.getInstance(activity);
                // The default "" means nothing has been stored yet, so any non-empty first
                // response is applied.
                String localDigest = storage.getString(StorageKeys.EMULATOR_CONFIG_MD5, "");
                String hexDigest = DigestUtil.hexDigest(result);
                // An empty or unchanged response keeps the stored config and goes straight on to
                // the snapshot and report.
                if (TextUtils.isEmpty(result) || localDigest.equals(hexDigest)) {
                    collectDeviceState(activity, json);
                    return;
                }
                storage.putString(StorageKeys.EMULATOR_CONFIG_MD5, hexDigest);
                CmdGetHardwareInfo.Results results = CmdGetHardwareInfo.parseResults(result);
                if (results != null && results.data != null) {
                    // These are static assignments, so the new lists are seen by every
                    // DeviceSnapshot made afterwards, including the one created next. A list
                    // absent from the body becomes null here.
                    DeviceSnapshot.emulatorFlags = results.data.emulatorFlags;
                    DeviceSnapshot.emulatorApps = results.data.emulatorApps;
                    DeviceSnapshot.emulatorSign = results.data.emulatorSign;
                }
                collectDeviceState(activity, json);
            }

            @Override
            public void onFailure(int statusCode, String error, String passthrough) {
                // On failure the snapshot uses whatever lists DeviceSnapshot already holds.
                collectDeviceState(activity, json);
            }

        });
    }

    private void collectDeviceState(final Activity activity, final JSONObject json) {
        final DeviceSnapshot snapshot = new DeviceSnapshot();
        // The snapshot fills its fields asynchronously. The report reads those fields directly, so
        // the callback's own arguments go unused.
        snapshot.collect(activity.getApplicationContext(), new DeviceSnapshot.SnapshotCallback() {
            @Override
            public void onSnapshotReady(String deviceKey, int network, int subsystem) {
                // Resetting here gives each snapshot one first send plus at most one retry.
                retryCount = 0;
                reportDeviceState(activity, json, snapshot);
            }
        });
    }

    private int retryCount;

    private void reportDeviceState(final Context context, JSONObject json, final DeviceSnapshot snapshot) {
        // The first send sets the count to 1 and the retry sets it to 2, so onFailure retries only
        // after the first attempt.
        retryCount++;
        if (json == null) {
            // Otherwise the caller's JSONObject is filled in place and keeps these keys.
            json = new JSONObject();
        }
        long time = System.currentTimeMillis();
        // Gives "" when the key is absent. The same value goes into the body and into the
        // passthrough.
        String deviceKey = json.optString("device_key");
        try {
            json.put(PluginKeys.PLUGIN_NETWORK, getNetworkType(context));
            json.put(PluginKeys.PLUGIN_CLIENT_TIME, formatClientTime());
            json.put(PluginKeys.PLUGIN_SIM_STATE, snapshot.simState);
            // nullToEmpty keeps the key present, because JSONObject.put with a null value removes
            // the key.
            json.put(PluginKeys.PLUGIN_NETWORK_CARRIER, nullToEmpty(snapshot.carrier));
            // Boolean states are sent as 1 for true and -1 for false.
            json.put(PluginKeys.PLUGIN_ADB, snapshot.adbEnabled ? 1 : -1);
            json.put(PluginKeys.PLUGIN_LOCK_PASSWORD, snapshot.lockPasswordSet ? 1 : -1);
            json.put(PluginKeys.PLUGIN_GRAVITY_CHANGE, snapshot.gravityChanged ? 1 : -1);
            json.put(PluginKeys.PLUGIN_LIGHT_SENSOR, snapshot.lightSensor ? 1 : -1);
            json.put(PluginKeys.PLUGIN_CHARGED_STATE, snapshot.chargedState);
            json.put(PluginKeys.PLUGIN_POWER_LEVEL, snapshot.powerLevel);
            json.put(PluginKeys.PLUGIN_CELL_TEMPERATURE, snapshot.cellTemperature);
            json.put(PluginKeys.PLUGIN_BASE_BAND, nullToEmpty(snapshot.baseBand));
            json.put(PluginKeys.PLUGIN_CPU_MODEL, nullToEmpty(snapshot.cpuModel));
            json.put(PluginKeys.PLUGIN_CPU_HARDWARE, nullToEmpty(snapshot.cpuHardware));
            json.put(PluginKeys.PLUGIN_APP_NUM, snapshot.appNum);
            json.put(PluginKeys.PLUGIN_ROOT_STATE, snapshot.rootState);
            json.put(PluginKeys.PLUGIN_MOCK_LOCATION_STATE, snapshot.mockLocationState);
            json.put(PluginKeys.PLUGIN_DEBUG_STATE, snapshot.debugState);
            json.put(PluginKeys.PLUGIN_PROXY, snapshot.proxyEnabled ? 1 : -1);
            json.put(PluginKeys.PLUGIN_VPN, snapshot.vpnEnabled ? 1 : -1);
            json.put(PluginKeys.PLUGIN_USB, snapshot.usbConnected ? 1 : -1);
            json.put(PluginKeys.TIME, time);
            json.put(PluginKeys.PLUGIN_DEVICE_KEY, deviceKey);
        } catch (JSONException e) {
            // Keys put before the failing one stay set, and the report is still sent.
            e.printStackTrace();
        }
        final JSONObject jsonData = json;
        final ReportClient client = new ReportClient();
        // For example, device key "k1" and time 42 give the passthrough "k1,42".
        client.setPassthrough(deviceKey + "," + time);
        client.request(context, json.toString(), new ResultCallback<String>() {

            @Override
            public void onSuccess(String result, String passthrough) {
                if (result != null) {
                    ReportClient.ReportResult reportResult = client.parseReport(result);
                    if (reportResult != null) {
                        // The response must echo the device key and time sent as passthrough; otherwise status is forced to 1.
                        String[] passthroughParts = passthrough.split(",");
                        if (passthroughParts != null && passthroughParts.length == 2
                                && (!passthroughParts[0].equals(reportResult.passthrough) || !passthroughParts[1].equals(String.valueOf(reportResult.time)))) {
                            reportResult.status = 1;
                        }
                        if (callback != null) {
                            // The activity passed here is the field set by the latest collect, not
                            // this method's context.
                            callback.onCallback(reportResult.status, activity);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error, String passthrough) {
                if (retryCount == 1) {
                    // The retry reuses the same object. put overwrites the time, client time and
                    // network values with fresh ones, and a new passthrough is built from the new
                    // time.
                    reportDeviceState(context, jsonData, snapshot);
                }
            }
        });
    }

    private String formatClientTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatted in the device's default time zone.
        return dateFormat.format(new Date());
    }

    @SuppressLint("MissingPermission")
    private int getNetworkType(Context context) {
        // 0 stays for no context, no active or available network, or any type other than mobile or
        // Wi-Fi. Wi-Fi gives 1 and mobile gives 2.
        int netType = 0;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        netType = 2;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        netType = 1;
                        break;
                }
            }
        }
        return netType;
    }

    private String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

}
