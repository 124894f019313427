/*
 * Answers whether runtime permissions are held, either by asking the system for each one or by
 * reading the results of a permission request.
 */
package br.com.zenlato.smartTruco.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Checks of runtime permissions.
 */
public class PermissionUtils {

    /**
     * Stops at the first permission not granted; when no permissions are given it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty result array also counts as all granted.
     */
    public static boolean areAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
