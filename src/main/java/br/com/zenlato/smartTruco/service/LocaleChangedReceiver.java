/*
 * Rebuilds the app's notification channels when the device locale changes; channels exist only
 * from API 26, so older versions do nothing here.
 */
package br.com.zenlato.smartTruco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import br.com.zenlato.smartTruco.util.NotificationUtils;

public final class LocaleChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.LOCALE_CHANGED".equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationUtils.Companion.createNotificationChannels(context);
            }
        }
    }
}
