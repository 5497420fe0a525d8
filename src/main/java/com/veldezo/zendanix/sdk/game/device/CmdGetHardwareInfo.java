/*
 * Fetches the server's emulator-detection lists and decodes them. The request goes to
 * Urls.HARDWARE_INFO with useNewAlgorithm returning true. parseResults turns the response body
 * into Results, whose data holds the emulator flag strings, the known emulator apps by package and
 * app name, and the emulator signature strings.
 */
package com.veldezo.zendanix.sdk.game.device;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import android.support.annotation.Keep;

import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;
import org.dalrario.co.core.config.Urls;

public class CmdGetHardwareInfo extends BasePaymentRequest<String, String> {

    @Override
    protected String getUrl() {
        return Urls.HARDWARE_INFO;
    }

    /**
     * Returns null when the body cannot be decoded, after printing the stack trace, so callers
     * must check the result and its data field before use.
     */
    public static Results parseResults(String results) {
        Gson gson = new Gson();
        try {
            // Gson maps JSON keys to fields through @SerializedName, so a key missing from the
            // body leaves that list null rather than empty.
            return gson.fromJson(results, Results.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected boolean useNewAlgorithm() {
        return true;
    }

    @Keep
    public static class Results extends BasePaymentRequest.ApiResult {
        public Data data;
    }

    @Keep
    public static class Data {

        @SerializedName("emulator_flag")
        public ArrayList<String> emulatorFlags;

        @SerializedName("emulator_app")
        public ArrayList<EmulatorApp> emulatorApps;


        @SerializedName("emulator_sign")
        public ArrayList<String> emulatorSign;


    }

    @Keep
    public static class EmulatorApp {
        @SerializedName("package_name")
        public String packageName;
        @SerializedName("app_name")
        public String appName;
    }

}
