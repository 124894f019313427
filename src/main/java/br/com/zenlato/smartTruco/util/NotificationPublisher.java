/*
 * Broadcast receiver that takes a Notification and an id from the alarm's intent extras and posts
 * the notification through NotificationManager.
 */
package br.com.zenlato.smartTruco.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification that NotificationUtil scheduled, under the id the alarm carries.
 */
public class NotificationPublisher extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // An intent without the notification extra is ignored. A missing id defaults to 0, and
        // posting with an id already shown replaces that notification.
        if (notification == null) {
            return;
        }
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
