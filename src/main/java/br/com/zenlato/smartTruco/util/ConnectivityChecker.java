/*
 * Reports whether the active network is connected. It reads ConnectivityManager from the given
 * context or, in the no-argument form, from the application instance.
 */
package br.com.zenlato.smartTruco.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.zenlato.smartTruco.MainApplication;

/**
 * Whether the device has a data connection (Wi-Fi or mobile).
 */
public class ConnectivityChecker {

    public static boolean hasDataConnection() {
        return hasDataConnection(MainApplication.instance);
    }

    public static boolean hasDataConnection(Context context) {
        // A null context or a missing connectivity service both answer false instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
