/*
 * Writes debug log lines and exception traces under the sdk_debug tag, but only when a regular
 * file named debug existed at the external storage root when the class loaded.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DebugLog {

    public static final boolean enableInnerDebug = new File(Environment.getExternalStorageDirectory() + "/" + "debug").isFile();

    public static void toLogInside(String message) {
        if (enableInnerDebug) {
            Log.i("sdk_debug", message);
        }
    }

    public static void toException(Throwable throwable) {
        if (enableInnerDebug) {
            Log.e("sdk_debug", "Error!", throwable);
            throwable.printStackTrace();
        }
    }

}
