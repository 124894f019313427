/*
 * Posts a system notification inviting the user back, unless the game screen is currently shown.
 * The message uses the profile's medium name when one is set.
 */
package br.com.zenlato.smartTruco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.model.UserPlayerProfile;
import br.com.zenlato.smartTruco.persistence.database.Notification;
import br.com.zenlato.smartTruco.util.NotificationUtils;

public class InactiveUserDetectionReceiver extends BroadcastReceiver {

    private static Notification buildNotification(Context context) {
        String title = context.getString(R.string.truco_app_name);
        String message;
        String medName = UserPlayerProfile.getInstance().getMediumName();
        // A null or empty name falls back to the generic text, so the format string with a
        // placeholder is used only when there is a name to fill it.
        if (medName == null || medName.isEmpty()) {
            message = context.getString(R.string.notification_inactive_content);
        } else {
            message   = context.getString(R.string.notification_inactive_content_logged, medName);
        }
        return new Notification(title, message, null, null, Notification.NotificationType.SYSTEM,
                Notification.Origin.IN_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MainApplication.isGameScreenShown()) {
            return;
        }

        NotificationUtils.showNotification(context, buildNotification(context));
    }
}
