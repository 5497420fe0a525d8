/*
 * Builds a one-time snapshot of device state: collect fills the public fields from system
 * services, settings, the battery broadcast, /proc/cpuinfo, the package list and su paths, then
 * listens briefly to the accelerometer and light sensor. The sensor listeners and the timeout
 * share a main-looper handler, so listener events, the timeout and finish all run on the main
 * thread and share the finished flag and listener fields without locking. Whichever comes first,
 * both sensors reporting or the timeout, calls finish, which unregisters what remains and calls
 * SnapshotCallback once with the key, network and user values.
 */
package com.veldezo.zendanix.sdk.game.device;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dalrario.co.core.DigestUtil;

/**
 * 设备状态快照。每一项都取自 Android 自身的系统服务；传感器读数异步到达，
 * 所以结果通过 SnapshotCallback 在主线程返回。
 */
public class DeviceSnapshot {

    /**
     * 模拟器特征配置（由 CollectPlugin 在收到新配置时整体替换；配置里缺少的列表为 null）
     */
    public static ArrayList<String> emulatorFlags;
    public static ArrayList<CmdGetHardwareInfo.EmulatorApp> emulatorApps;
    public static ArrayList<String> emulatorSign;

    /**
     * How long to wait for sensor readings before calling back without them.
     */
    private static final long SENSOR_TIMEOUT = 1000;

    /**
     * readRootState returns 1 as soon as any one of these paths exists, checked in order; a
     * missing file is not an error.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/su",
            "/system/bin/.ext/.su",
            "/system/bin/failsafe/su",
            "/system/sd/xbin/su",
            "/system/usr/we-need-root/su-backup",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/system/app/Superuser.apk"
    };

    /**
     * Receives only the three values held in private fields; every other result is read from the
     * instance's public fields, which are all filled before this is called.
     */
    public interface SnapshotCallback {
        /**
         * @param deviceKey MD5 of the device's ANDROID_ID ("" when there is none)
         * @param network   0 none or other, 1 wifi, 2 mobile
         * @param subsystem the Android user the app runs in: 0 the main user, other values a work
         *                  profile, a second user or a cloned-app space
         */
        void onSnapshotReady(String deviceKey, int network, int subsystem);
    }

    /** TelephonyManager.getSimState() (0 unknown, 1 absent, 5 ready ...) */
    public int simState;
    /** 运营商名称 */
    public String carrier;
    /** Settings.Global.ADB_ENABLED */
    public boolean adbEnabled;
    /** 设置了锁屏密码（PIN、图案或密码） */
    public boolean lockPasswordSet;
    /** Two accelerometer readings differed within the wait (a real device never lies perfectly still). */
    public boolean gravityChanged;
    /** The light sensor delivered a reading within the wait. */
    public boolean lightSensor;
    /** BatteryManager.EXTRA_STATUS (2 charging, 3 discharging, 4 not charging, 5 full), -1 unknown */
    public int chargedState = -1;
    /** Battery level in percent, -1 unknown */
    public int powerLevel = -1;
    /** Battery temperature in degrees Celsius, 0 unknown */
    public double cellTemperature;
    /** 基带版本 */
    public String baseBand;
    /** The CPU model from /proc/cpuinfo */
    public String cpuModel;
    /** The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE */
    public String cpuHardware;
    /** Number of installed packages visible to the app */
    public int appNum;
    /** 1 when an su binary or Superuser.apk exists, -1 otherwise */
    public int rootState = -1;
    /** 1 when mock locations are allowed, -1 when not, 0 when it cannot be read */
    public int mockLocationState = -1;
    /** 1 when a debugger is attached or awaited, -1 otherwise */
    public int debugState = -1;
    /** http.proxyHost is set */
    public boolean proxyEnabled;
    /** A VPN network is up */
    public boolean vpnEnabled;
    /** Connected to a computer over USB */
    public boolean usbConnected;

    /**
     * Held until finish passes them to the callback; they are set before readSensors starts, so
     * even a timeout never delivers them unset.
     */
    private String deviceKey;
    private int network;
    private int subsystem;

    /**
     * Bound to the main looper in collect; the sensor listeners, the timeout and finish all run
     * through it, so none of these fields needs locking.
     */
    private Handler handler;
    private SensorManager sensorManager;
    private SensorEventListener gravityListener;
    private SensorEventListener lightListener;
    /**
     * The first accelerometer reading, compared axis by axis against later ones; null until the
     * first event arrives.
     */
    private float[] firstGravity;
    /**
     * Set once by finish and never cleared; every listener checks it, so events queued after
     * finishing are dropped. An instance therefore serves a single collect call.
     */
    private boolean finished;
    private SnapshotCallback callback;
    /**
     * Fires SENSOR_TIMEOUT ms after the listeners are registered, or on the next main-loop turn
     * when there are none; finish removes it, so it never runs after the sensors have completed.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Reads every value now, then waits for the first sensor readings (at most SENSOR_TIMEOUT ms)
     * and calls back on the main thread. Without sensors the callback is posted at once.
     */
    public void collect(Context context, SnapshotCallback callback) {
        this.callback = callback;
        // The handler must exist before readSensors, which registers the listeners on it and posts
        // the timeout.
        this.handler = new Handler(Looper.getMainLooper());
        // Everything up to readSensors runs synchronously on the calling thread, including reading
        // /proc/cpuinfo and listing packages; readers other than readLockPasswordSet and
        // readNetworkType catch their own exceptions and leave the field at its default.
        readTelephony(context);
        adbEnabled = readAdbEnabled(context);
        lockPasswordSet = readLockPasswordSet(context);
        readBattery(context);
        baseBand = Build.getRadioVersion();
        readCpuInfo();
        // The package list is read once and shared: its size becomes appNum and
        // readMockLocationState scans the same list.
        List<PackageInfo> packages = readPackages(context);
        appNum = packages.size();
        rootState = readRootState();
        mockLocationState = readMockLocationState(context, packages);
        debugState = Debug.isDebuggerConnected() || Debug.waitingForDebugger() ? 1 : -1;
        // Only this JVM system property is read; a proxy configured in another way is not seen
        // here.
        proxyEnabled = !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
        vpnEnabled = readVpnEnabled(context);
        // The ANDROID_ID string is hashed with DigestUtil before it is stored; readAndroidId
        // yields null when the settings read throws.
        deviceKey = DigestUtil.hexDigest(readAndroidId(context));
        network = readNetworkType(context);
        // Android gives each user a block of 100000 uids, so the quotient is the user id: uid
        // 10123 gives 0 (the main user), uid 1010123 gives 10.
        subsystem = Process.myUid() / 100000;
        // Sensors go last, so all synchronous fields are filled before any callback can fire.
        readSensors(context);
    }

    /**
     * Fills simState and carrier; a missing service leaves simState at 0 and carrier null.
     */
    private void readTelephony(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                simState = tm.getSimState();
                carrier = tm.getNetworkOperatorName();
                if (TextUtils.isEmpty(carrier)) {
                    // Falls back to the SIM's operator name when the current network's name is
                    // null or empty.
                    carrier = tm.getSimOperatorName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean readAdbEnabled(Context context) {
        try {
            // The setting is 1 while USB debugging is on; a missing value reads as 0 and so as
            // false.
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean readLockPasswordSet(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km == null) {
            return false;
        }
        // From API 23 isDeviceSecure checks only for a PIN, pattern or password; the older
        // isKeyguardSecure also reports true while a SIM is locked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return km.isDeviceSecure();
        }
        return km.isKeyguardSecure();
    }

    private void readBattery(Context context) {
        Intent battery = null;
        Intent usb = null;
        try {
            // A null receiver returns the current sticky intent without registering anything, so
            // nothing needs unregistering later.
            battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Sticky broadcast of the USB service; "connected" is true while a host is attached.
            usb = context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (battery != null) {
            chargedState = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Guards against a missing extra (-1) and a zero scale. Multiplying first keeps the
            // percent right in integers: level 45, scale 50 gives 4500 / 50 = 90, whereas 45 / 50
            // would be 0.
            if (level >= 0 && scale > 0) {
                powerLevel = level * 100 / scale;
            }
            // EXTRA_TEMPERATURE is in tenths of a degree.
            cellTemperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
            // USB power counts as connected; the USB_STATE check below can also set it but never
            // clears it.
            usbConnected = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
        }
        if (usb != null && usb.getBooleanExtra("connected", false)) {
            usbConnected = true;
        }
    }

    private void readCpuInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            // Keeps the first value seen for each key, so on multi-core x86 the first core's model
            // name wins; lines without a colon or with an empty value are skipped.
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // "Processor" (capital P, ARM) names the model; "processor" (x86) is only a core index.
                if (cpuModel == null && ("model name".equals(key) || "Processor".equals(key)
                        || "cpu model".equals(key))) {
                    cpuModel = value;
                } else if (cpuHardware == null && "Hardware".equalsIgnoreCase(key)) {
                    cpuHardware = value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Build.HARDWARE fills in when the file has no Hardware line or cannot be read; cpuModel
        // gets no such fallback and may stay null.
        if (TextUtils.isEmpty(cpuHardware)) {
            cpuHardware = Build.HARDWARE;
        }
    }

    /**
     * From Android 11 on, the list holds only the packages the manifest lets the app see.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private List<PackageInfo> readPackages(Context context) {
        try {
            // GET_PERMISSIONS fills requestedPermissions, which readMockLocationState needs; a
            // failure or null result gives an empty list, so appNum is then 0.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
            if (packages != null) {
                return packages;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    private int readRootState() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Before Android 6 a developer setting allows mock locations; from 6 on an app chosen as mock
     * location app holds the MOCK_LOCATION app-op.
     */
    @SuppressLint("InlinedApi")
    private int readMockLocationState(Context context, List<PackageInfo> packages) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ContentResolver resolver = context.getContentResolver();
                String allow = Settings.Secure.getString(resolver, Settings.Secure.ALLOW_MOCK_LOCATION);
                // Both null and "0" read as not allowed; any other value counts as allowed.
                return allow != null && !"0".equals(allow) ? 1 : -1;
            }
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                // 0 marks a state that cannot be read, distinct from -1 for not allowed.
                return 0;
            }
            for (PackageInfo info : packages) {
                // Packages without permissions or application info cannot be checked and are
                // skipped.
                if (info.requestedPermissions == null || info.applicationInfo == null) {
                    continue;
                }
                for (String permission : info.requestedPermissions) {
                    if ("android.permission.ACCESS_MOCK_LOCATION".equals(permission)) {
                        // Only a package requesting ACCESS_MOCK_LOCATION is checked, under its own
                        // uid; checkOpNoThrow reports a mismatch as a mode instead of throwing.
                        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION,
                                info.applicationInfo.uid, info.packageName);
                        if (mode == AppOpsManager.MODE_ALLOWED) {
                            return 1;
                        }
                        // After the matching permission is checked the scan moves on to the next
                        // package; the first allowed package ends the whole search with 1.
                        break;
                    }
                }
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @SuppressLint("MissingPermission")
    private boolean readVpnEnabled(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    return false;
                }
                // From API 21, any network whose capabilities carry the VPN transport counts.
                for (Network network : cm.getAllNetworks()) {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                    if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }
                return false;
            }
            // Before API 21, an interface that is up and named tun* or ppp* is taken as a VPN.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                String name = networkInterface.getName();
                if (networkInterface.isUp() && name != null && (name.startsWith("tun") || name.startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint("HardwareIds")
    private String readAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    private int readNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager, no active network or one not available all give 0, as do types other
        // than mobile and wifi, such as ethernet.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return 2;
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
            }
        }
        return 0;
    }

    /**
     * Listens to the accelerometer until a reading differs from the first one and to the light
     * sensor until its first reading, or until the timeout.
     */
    private void readSensors(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // An absent sensor keeps its listener null, which finishIfDone and the posting choice
        // below treat as already done.
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor light = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (accelerometer != null) {
            gravityListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Drops events after finish and events from other sensor types; isFrom accepts
                    // an event whose sensor is null.
                    if (finished || event.values == null || !isFrom(event, Sensor.TYPE_ACCELEROMETER)) {
                        return;
                    }
                    if (firstGravity == null) {
                        // Cloned because the framework may reuse event objects for later readings,
                        // which would make every comparison equal.
                        firstGravity = event.values.clone();
                        return;
                    }
                    // Compares at most the x, y and z axes, and no more than both arrays hold. Any
                    // exact difference counts: 9.81 then 9.80 on one axis sets gravityChanged.
                    int count = Math.min(3, Math.min(firstGravity.length, event.values.length));
                    for (int i = 0; i < count; i++) {
                        if (firstGravity[i] != event.values[i]) {
                            gravityChanged = true;
                            // Unregistering and nulling the listener marks the accelerometer done;
                            // finishIfDone then finishes only if the light sensor is done too.
                            sensorManager.unregisterListener(this);
                            gravityListener = null;
                            finishIfDone();
                            return;
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            // Events arrive through the main-looper handler, so this listener runs on the same
            // thread as the timeout and finish.
            sensorManager.registerListener(gravityListener, accelerometer, SensorManager.SENSOR_DELAY_GAME, handler);
        }
        if (light != null) {
            lightListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (finished || !isFrom(event, Sensor.TYPE_LIGHT)) {
                        return;
                    }
                    // Any single reading is enough; its value is not kept.
                    lightSensor = true;
                    sensorManager.unregisterListener(this);
                    lightListener = null;
                    finishIfDone();
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            sensorManager.registerListener(lightListener, light, SensorManager.SENSOR_DELAY_NORMAL, handler);
        }
        // With no sensor at all the timeout is posted rather than run directly, so the callback
        // still arrives later on the main thread, never inside collect.
        if (gravityListener == null && lightListener == null) {
            handler.post(timeout);
        } else {
            handler.postDelayed(timeout, SENSOR_TIMEOUT);
        }
    }

    private static boolean isFrom(SensorEvent event, int type) {
        return event.sensor == null || event.sensor.getType() == type;
    }

    private void finishIfDone() {
        // Both listeners null means every present sensor has reported or was absent.
        if (gravityListener == null && lightListener == null) {
            finish();
        }
    }

    /**
     * Runs once, on the main thread: stops listening and hands the snapshot to the callback.
     */
    private void finish() {
        // The timeout and the last sensor event can both reach here; the flag lets only the first
        // deliver the callback.
        if (finished) {
            return;
        }
        finished = true;
        // Removes a pending timeout when the sensors finished first, so it does not run later.
        handler.removeCallbacks(timeout);
        if (sensorManager != null) {
            // Unregisters any listener still waiting, which happens when the timeout ends
            // collection early; its result field then stays false.
            if (gravityListener != null) {
                sensorManager.unregisterListener(gravityListener);
                gravityListener = null;
            }
            if (lightListener != null) {
                sensorManager.unregisterListener(lightListener);
                lightListener = null;
            }
        }
        // A null callback still stops the sensors; only the delivery is skipped.
        if (callback != null) {
            callback.onSnapshotReady(deviceKey, network, subsystem);
        }
    }
}
