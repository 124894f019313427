/*
 * Guesses whether the app runs on an emulator by matching Build fields against markers of common
 * emulator images. A single match is enough to answer true.
 */
package br.com.zenlato.smartTruco.util;

import android.os.Build;

/**
 * Tells whether the app runs on an emulator, from the build properties.
 */
public class EmulatorDetector {

    public static boolean isEmulator() {
        // In the brand and device check, both must start with generic, so either one alone does
        // not count.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk");
    }
}
