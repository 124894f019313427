/*
 * Logs the device maker, model, SDK level, emulator status and screen info once per process. The
 * synchronized init and its flag make repeated calls return without logging again.
 */
package br.com.zenlato.smartTruco.util;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

/**
 * Device facts read once at start: they go to the log, for reports from the field.
 */
public class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getSimpleName();

    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Log.d(TAG, "Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT
                + (EmulatorDetector.isEmulator() ? " (emulator)" : ""));
        ScreenUtils.logScreenInfo(Resources.getSystem());
    }
}
