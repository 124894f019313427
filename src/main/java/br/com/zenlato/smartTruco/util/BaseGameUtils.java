/*
 * Handles a failed Play Games client connection. A result that carries a resolution launches it
 * for the activity's result, and one without a resolution shows a plain dialog with the caller's
 * message.
 */
package br.com.zenlato.smartTruco.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in failures of the Play Games client: one the service can resolve starts its resolution
 * screen, any other shows the given error message.
 */
public final class BaseGameUtils {

    /**
     * Static helpers only, so no instances are made.
     */
    private BaseGameUtils() {
    }

    /**
     * Returns true when a resolution screen was started (its result comes to requestCode); if it
     * could not be started, the client connects again.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
                .setNeutralButton(android.R.string.ok, null).show();
        return false;
    }
}
