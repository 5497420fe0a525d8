/*
 * Tests CollectPlugin and DeviceSnapshot against the StandInServer from HostFixture. In these
 * tests a collect run fetches the emulator config, stores a digest of the reply in
 * LocalStorageMain, replaces DeviceSnapshot's static lists only when that digest changes, sends
 * one device report and passes the report's status to the callback. The tests cover a first fetch,
 * an unchanged and a changed config, a failed config fetch, a mismatched echo and a report retry.
 * The last test checks how the snapshot reads battery, settings, keyguard and sensors through
 * Robolectric's shadows.
 */
package com.veldezo.zendanix.sdk.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.game.HostFixture;
import com.veldezo.zendanix.sdk.game.payment.self.RequestTask;

import org.dalrario.co.core.DigestUtil;
import org.dalrario.co.core.config.PluginKeys;
import org.dalrario.co.core.config.StorageKeys;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CollectPluginTest extends HostFixture {

    /**
     * Filled by the collect callback in call order, so its size tells how many runs have finished.
     */
    private final List<Integer> statuses = new ArrayList<>();

    private void collect(String deviceKey) throws Exception {
        // game_id 7 is sent here, and the first test expects the same value in the report.
        JSONObject json = new JSONObject().put("device_key", deviceKey).put("game_id", 7);
        new CollectPlugin().collect(host, json, (status, activity) -> statuses.add(status));
    }

    private String storedDigest() {
        // "" is the default returned when no digest has been stored.
        return LocalStorageMain.getInstance(host).getString(StorageKeys.EMULATOR_CONFIG_MD5, "");
    }

    /** Live threads of RequestTask's timeout watchers. */
    private static long watchers() {
        // Counts the live threads with at least one stack frame from a nested or anonymous class
        // of RequestTask, whose names start with "RequestTask$".
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(RequestTask.class.getName() + "$"))).count();
    }

    @Test
    public void collectFetchesTheConfigKeepsItsDigestAndReportsTheSnapshot() throws Exception {
        // A config with two flags, one app and one signature; the report answers with status 3,
        // which the callback should receive.
        server.setEmulatorConfig(Arrays.asList("goldfish", "vbox86"),
                Collections.singletonMap("com.bluestacks.home", "BlueStacks"), Arrays.asList("sig1"));
        server.setReportStatus(3);
        // The baseline is taken before collect, because threads from earlier work may still be
        // alive.
        long watchersBefore = watchers();
        collect("k1");
        waitUntil(() -> !statuses.isEmpty());
        // both requests answered in time, so their timeout watchers have ended
        waitUntil(() -> watchers() <= watchersBefore);

        assertEquals(Arrays.asList(3), statuses);
        assertEquals(Arrays.asList("goldfish", "vbox86"), DeviceSnapshot.emulatorFlags);
        assertEquals("com.bluestacks.home", DeviceSnapshot.emulatorApps.get(0).packageName);
        assertEquals("BlueStacks", DeviceSnapshot.emulatorApps.get(0).appName);
        assertEquals(Arrays.asList("sig1"), DeviceSnapshot.emulatorSign);
        // The reply is rebuilt with the same properties in the same order, because the stored
        // digest covers the whole reply text (code, message and data), and Gson writes properties
        // in insertion order.
        JsonObject config = new JsonObject();
        config.add("emulator_flag", array("goldfish", "vbox86"));
        JsonObject app = new JsonObject();
        app.addProperty("package_name", "com.bluestacks.home");
        app.addProperty("app_name", "BlueStacks");
        JsonArray apps = new JsonArray();
        apps.add(app);
        config.add("emulator_app", apps);
        config.add("emulator_sign", array("sig1"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0");
        reply.addProperty("message", "成功");
        reply.add("data", config);
        assertEquals(DigestUtil.hexDigest(reply.toString()), storedDigest());

        assertEquals(1, server.reports().size());
        JsonObject report = server.reports().get(0);
        assertEquals("k1", report.get(PluginKeys.PLUGIN_DEVICE_KEY).getAsString());
        assertEquals(7, report.get("game_id").getAsInt());
        // Every public static field of PluginKeys holds a key name, so a new key constant fails
        // this test if the report leaves it out.
        for (Field key : PluginKeys.class.getFields()) {
            assertTrue(key.getName(), report.has((String) key.get(null)));
        }
    }

    @Test
    public void anUnchangedConfigIsKeptButStillReportedAndANewOneReplacesTheLists() throws Exception {
        server.setEmulatorConfig(Arrays.asList("goldfish"), Collections.emptyMap(), Collections.emptyList());
        collect("k1");
        waitUntil(() -> statuses.size() == 1);
        String first = storedDigest();

        // Setting the list to null shows whether the second run writes it; it stays null because
        // the digest matches the stored one.
        DeviceSnapshot.emulatorFlags = null;
        collect("k1");
        waitUntil(() -> statuses.size() == 2);
        assertEquals(2, server.reports().size());
        assertEquals(first, storedDigest());
        assertNull(DeviceSnapshot.emulatorFlags);

        // A different config changes the digest, so the lists are replaced and the new digest is
        // stored, and the report is still sent.
        server.setEmulatorConfig(Arrays.asList("nox"), Collections.emptyMap(), Collections.emptyList());
        collect("k1");
        waitUntil(() -> statuses.size() == 3);
        assertEquals(Arrays.asList("nox"), DeviceSnapshot.emulatorFlags);
        assertFalse(first.equals(storedDigest()));
        assertEquals(3, server.reports().size());
    }

    @Test
    public void aFailedConfigFetchStillTakesTheSnapshotAndReports() throws Exception {
        // Cleared first so that assertNull proves the failed fetch parsed nothing.
        DeviceSnapshot.emulatorFlags = null;
        server.setEmulatorConfig(Arrays.asList("goldfish"), Collections.emptyMap(), Collections.emptyList());
        server.failNext("hardware_info", 1); // collect hosts have no backup host
        collect("k1");
        waitUntil(() -> statuses.size() == 1);
        assertEquals(1, server.reports().size());
        // The digest stays "" because nothing was stored, yet the snapshot is still reported once.
        assertEquals("", storedDigest());
        assertNull(DeviceSnapshot.emulatorFlags);
    }

    @Test
    public void aWrongEchoForcesStatusOneUnlessTheKeyHoldsAComma() throws Exception {
        // The server echoes a value other than the key that was sent. With "k1" the callback gets
        // 1 instead of the server's 3; with "k1,k2" the 3 passes through.
        server.setReportStatus(3);
        server.setEchoOverride("someone-else");
        server.setEmulatorConfig(Arrays.asList("a"), Collections.emptyMap(), Collections.emptyList());
        collect("k1");
        waitUntil(() -> statuses.size() == 1);
        server.setEmulatorConfig(Arrays.asList("b"), Collections.emptyMap(), Collections.emptyList());
        collect("k1,k2");
        waitUntil(() -> statuses.size() == 2);
        assertEquals(Arrays.asList(1, 3), statuses);
    }

    @Test
    public void aFailedReportIsSentOnceMore() throws Exception {
        // One failure followed by a successful retry gives two report calls and status 5.
        server.setReportStatus(5);
        server.setEmulatorConfig(Arrays.asList("a"), Collections.emptyMap(), Collections.emptyList());
        server.failNext("device_report", 1); // collect hosts have no backup host
        collect("k1");
        waitUntil(() -> statuses.size() == 1);
        assertEquals(Arrays.asList(5), statuses);
        assertEquals(2, server.calls("device_report"));

        server.setEmulatorConfig(Arrays.asList("b"), Collections.emptyMap(), Collections.emptyList());
        // Both attempts fail this time, so there are exactly two more calls (4 in total) and no
        // callback, which leaves statuses at one entry.
        server.failNext("device_report", 2);
        collect("k1");
        waitUntil(() -> server.calls("device_report") == 4);
        // The pause and idle give a possible third attempt or a late callback time to show up
        // before the counts are checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(4, server.calls("device_report"));
        assertEquals(1, statuses.size());
    }

    @Test
    public void snapshotReadsAndroidsServicesAndCallsBackWhenTheSensorsAnswered() {
        Context context = RuntimeEnvironment.getApplication();
        // The temperature extra is in tenths of a degree, so 312 is expected as 31.2. USB is
        // reported as plugged, and status 2 and level 37 are expected to appear unchanged.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, 2).putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // ADB on, a set ANDROID_ID and a secure keyguard should appear as adbEnabled, as a key
        // equal to the hex digest of "abc123", and as lockPasswordSet.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        shadowOf((android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // Both sensors are added so the snapshot has an accelerometer and a light sensor to listen
        // to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensors.addSensor(accelerometer);
        sensors.addSensor(light);

        DeviceSnapshot snapshot = new DeviceSnapshot();
        List<String> keys = new ArrayList<>();
        snapshot.collect(context, (deviceKey, network, subsystem) -> keys.add(deviceKey));
        ShadowLooper.idleMainLooper();
        // No callback yet, because neither sensor has answered.
        assertTrue(keys.isEmpty());
        assertEquals(2, snapshot.chargedState);
        assertEquals(37, snapshot.powerLevel);
        assertEquals(31.2, snapshot.cellTemperature, 0.001);
        assertTrue(snapshot.usbConnected);
        assertTrue(snapshot.adbEnabled);
        assertTrue(snapshot.lockPasswordSet);
        assertTrue(snapshot.proxyEnabled); // the stand-in is the JVM's http proxy

        // Two accelerometer readings with different y values (9.8, then 9.7) should set
        // gravityChanged; the callback still waits for the light sensor.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 9.8f, 0.1f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 9.7f, 0.1f}).build());
        assertTrue(keys.isEmpty());
        // The light reading is the last answer needed, so the callback fires here exactly once
        // with the digest key.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light)
                .setValues(new float[]{12f}).build());
        assertTrue(snapshot.gravityChanged && snapshot.lightSensor);
        assertEquals(Arrays.asList(DigestUtil.hexDigest("abc123")), keys);

        // a still device: the callback comes after the one-second wait, once
        DeviceSnapshot still = new DeviceSnapshot();
        List<String> later = new ArrayList<>();
        still.collect(context, (deviceKey, network, subsystem) -> later.add(deviceKey));
        // 900ms is short of the one-second wait, so nothing arrives; the two further seconds pass
        // it and give exactly one callback, with both flags still false because no sensor events
        // were sent.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertTrue(later.isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, later.size());
        assertFalse(still.gravityChanged || still.lightSensor);
    }

    /**
     * Builds a Gson array of the given strings in order, matching how the server lists them in the
     * reply.
     */
    private static JsonArray array(String... values) {
        JsonArray out = new JsonArray();
        for (String value : values) {
            out.add(value);
        }
        return out;
    }
}
