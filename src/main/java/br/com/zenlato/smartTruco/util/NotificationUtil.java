/*
 * Builds a reminder notification and schedules it to be posted seven days later through
 * AlarmManager. manageNotification picks the message for the requested mode. getNotification turns
 * that text into a Notification that opens HomeActivity when tapped. scheduleNotification wraps it
 * in a broadcast intent for NotificationPublisher. Each mode's ordinal is used both as the request
 * code of the broadcast PendingIntent and as the notification id extra, so scheduling a mode again
 * replaces that mode's earlier alarm, and cancelOldAlarm rebuilds the same PendingIntent to cancel
 * it.
 */
package br.com.zenlato.smartTruco.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import androidx.core.app.NotificationCompat;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.ui.activities.HomeActivity;

/**
 * Classe utilitária que cria as notificações de usuário inativo e de login
 */
public class NotificationUtil {

    private final int NUMBER_OF_DAYS = 7;
    private Context mContext;
    private AlarmManager mAlarmManager;

    /**
     * The ordinals (LOGIN 0, INACTIVE 1) serve as request codes and notification ids, so
     * reordering these constants changes which alarm and notification each mode refers to.
     */
    public enum NotificationMode {
        LOGIN, INACTIVE
    }

    public NotificationUtil(Context context) {
        this.mContext = context;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Cancelling matches the scheduled alarm because PendingIntent equality compares the request
     * code and the intent's target but not its extras, so the notification passed here only fills
     * extras and need not be the one that was scheduled.
     */
    public void cancelOldAlarm(Notification notification, NotificationMode notificationType) {
        Intent notificationIntent = createNotificationIntent
                (notification, notificationType);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                notificationType.ordinal(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            mAlarmManager.cancel(pendingIntent);
        }
    }

    public void manageNotification(NotificationMode notificationMode) {
        // The stored user name falls back to the default player_name string when none has been
        // saved.
        String userName = SharedPrefsWrapper.getInstance().getString("user_name",
                mContext.getString(R.string.player_name));

        if (notificationMode == NotificationMode.INACTIVE) {

            String notificationMessage;

            // When the stored name still equals the default player_name, an empty string is
            // substituted, so the default placeholder never appears inside the logged-in message.
            if (MyPlayerProfile.getInstance().isLogged()) {

                notificationMessage = String.format(
                        mContext.getString(R.string.inactive_notification_content_logged),
                        userName.equals(mContext.getString(R.string.player_name)) ? "" : userName
                );
            } else {

                notificationMessage = mContext.getString(R.string.inactive_notification_content);
            }

            // The delay 7 * 24 * 60 * 60 * 1000 equals 604,800,000 ms, which fits in an int before
            // being widened to the long parameter.
            Notification notification = getNotification(notificationMessage);

            //Set alarm
            scheduleNotification(notification, 7 * 24 * 60 * 60 * 1000, NotificationMode.INACTIVE);

        } else if (notificationMode == NotificationMode.LOGIN) {

            final String notificationMessage =
                    mContext.getString(R.string.login_notification_content);

            Notification notification = getNotification(notificationMessage);

            //Set alarm
            scheduleNotification(notification, 7 * 24 * 60 * 60 * 1000, NotificationMode.LOGIN);
        }
    }

    /**
     * Builds a notification with a fixed title, the given text, the app icon and a tap action; it
     * does not post it, it only returns it.
     */
    public Notification getNotification(String content) {

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext);

        //Create pending intent which will open the app
        Intent appLauncher = new Intent(mContext, HomeActivity.class);
        // Request code 0 with FLAG_ONE_SHOT means the launch intent can be sent only once, so the
        // tap works a single time per pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                0, appLauncher, PendingIntent.FLAG_ONE_SHOT);

        //Set the notification title
        builder.setContentTitle(mContext.getString(R.string.notification_title));

        //Setup content style
        if (Build.VERSION.SDK_INT >= 16) {

            // On API 16+ BigTextStyle lets a long message expand, while setContentText still
            // supplies the collapsed one-line text; older versions get only the content text.
            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.
                    BigTextStyle();
            bigTextStyle.bigText(content);
            builder.setStyle(bigTextStyle);
            builder.setContentText(content);

        } else {
            builder.setContentText(content);
        }

        builder.setSmallIcon(R.drawable.truco_icon_notification);
        builder.setContentIntent(pendingIntent);

        //Set the notification color
        if (Build.VERSION.SDK_INT >= 21) {
            final String notificationColor = "#29a32f";
            builder.setColor(Color.parseColor(notificationColor));
        }

        // Auto-cancel removes the notification from the shade as soon as the user taps it.
        builder.setAutoCancel(true);

        //Builds the notification.
        return (Build.VERSION.SDK_INT >= 16) ? builder.build()
                : builder.getNotification();
    }

    /**
     * NotificationPublisher reads the mode ordinal under NOTIFICATION_ID and the Parcelable
     * Notification under NOTIFICATION, so both keys must stay in step with that receiver.
     */
    private Intent createNotificationIntent(Notification notification,
                                            NotificationMode notificationMode) {
        Intent notificationIntent = new Intent(mContext, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID,
                notificationMode.ordinal());
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        return notificationIntent;
    }

    private void scheduleNotification(Notification notification, long delay,
                                      NotificationMode notificationMode) {

        Intent notificationIntent = createNotificationIntent(notification,
                notificationMode);

        // O request code do PendingIntent é o id do modo, um alarme por modo
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                mContext, notificationMode.ordinal(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // elapsedRealtime counts from boot, including deep sleep, so the trigger time ignores
        // wall-clock changes; the WAKEUP type wakes the device to deliver it, and AlarmManager
        // alarms are cleared on reboot.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager =
                (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis,
                pendingIntent);

    }
}
