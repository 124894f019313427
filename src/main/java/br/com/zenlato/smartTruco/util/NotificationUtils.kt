/*
 * Turns a Notification into a stored record and a system notification. showNotification hands the
 * work to an IO coroutine that saves the record first, because the id the database returns is then
 * used as the request code of the tap intent and as the id of the posted notification. After
 * saving, it sets the new-notification flag, broadcasts to this app only, and posts. post creates
 * the channels again each time, so a notification can be shown even if createNotificationChannels
 * never ran. The tap extra carries the whole notification to NotificationClickReceiver.
 */
package br.com.zenlato.smartTruco.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.persistence.database.AppDatabase
import br.com.zenlato.smartTruco.persistence.database.Notification
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper
import br.com.zenlato.smartTruco.service.NotificationClickReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shows the app's notifications: each one is stored in the database (listed by the notifications
 * screen), flagged as new, announced with "notification_received_action" and posted to the
 * system on the channel of its type. A tap goes to NotificationClickReceiver.
 */
class NotificationUtils {

    companion object {
        const val ACTION_NOTIFICATION_RECEIVED = "notification_received_action"
        /**
         * Preference key set to true each time a notification is saved; nothing here clears it.
         */
        const val NEW_NOTIFICATION = "new_notification"
        /**
         * Extra under which the tapped notification travels to NotificationClickReceiver.
         */
        const val EXTRA_NOTIFICATION = "notification"

        /**
         * Lower-case enum name, e.g. DAILY_REWARD gives "daily_reward"; renaming an enum value
         * therefore creates a new channel.
         */
        private fun channelId(type: Notification.NotificationType): String = type.name.lowercase()

        /**
         * Exhaustive when: a new NotificationType does not compile until it gets a channel name
         * string.
         */
        private fun channelName(context: Context, type: Notification.NotificationType): String =
            context.getString(when (type) {
                Notification.NotificationType.NEWS -> R.string.notification_channel_news
                Notification.NotificationType.SYSTEM -> R.string.notification_channel_system
                Notification.NotificationType.DAILY_REWARD -> R.string.notification_channel_daily_reward
            })

        /**
         * One channel per notification type, named in the current language (API 26 and above).
         */
        @JvmStatic
        fun createNotificationChannels(context: Context) {
            // Channels do not exist before API 26, and there NotificationCompat ignores the
            // builder's channel id.
            if (Build.VERSION.SDK_INT < 26) {
                return
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            for (type in Notification.NotificationType.values()) {
                // Creating a channel whose id already exists keeps the user's settings for it and
                // only updates its name, so repeating this call on every post leaves those
                // settings as they were.
                manager.createNotificationChannel(NotificationChannel(channelId(type),
                    channelName(context, type), NotificationManager.IMPORTANCE_DEFAULT))
            }
        }

        /**
         * Whether a tap on the notification opens the notifications screen: the news are read
         * there, the other kinds only open the app.
         */
        @JvmStatic
        fun shouldShowNotificationsScreen(notification: Notification): Boolean =
            notification.type == Notification.NotificationType.NEWS

        /**
         * Stores the notification (off the main thread), then posts it to the system.
         */
        @JvmStatic
        fun showNotification(context: Context, notification: Notification) {
            // The application context is kept because the coroutine can outlive the caller's
            // activity or service.
            val appContext = context.applicationContext
            // GlobalScope ties the work to no screen; if the save throws, none of the later steps
            // run.
            GlobalScope.launch(Dispatchers.IO) {
                // The saved id is written back into the notification before it becomes the request
                // code and the notification id below.
                notification.id = AppDatabase.getInstance().notificationDao.save(notification)
                SharedPrefsWrapper.getInstance().putBoolean(NEW_NOTIFICATION, true)
                // setPackage limits the broadcast to this app, and it goes out after the save, so
                // the row already exists when it arrives.
                appContext.sendBroadcast(Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(appContext.packageName))
                post(appContext, notification)
            }
        }

        /**
         * Called only from the IO coroutine, after the notification has its database id.
         */
        private fun post(context: Context, notification: Notification) {
            createNotificationChannels(context)

            val clickIntent = Intent(context, NotificationClickReceiver::class.java)
            // The notification object itself travels as an extra, so the tap hands back the same
            // title, message and type.
            clickIntent.putExtra(EXTRA_NOTIFICATION, notification)
            var flags = PendingIntent.FLAG_UPDATE_CURRENT
            // FLAG_IMMUTABLE exists from API 23, and from API 31 every PendingIntent must state
            // whether it is mutable.
            if (Build.VERSION.SDK_INT >= 23) {
                flags = flags or PendingIntent.FLAG_IMMUTABLE
            }
            // Using the id as request code gives each notification its own PendingIntent; with one
            // shared code, FLAG_UPDATE_CURRENT would overwrite the extra of earlier notifications
            // and every tap would deliver the latest one. toInt() keeps only the low 32 bits of
            // the id.
            val pendingIntent = PendingIntent.getBroadcast(context, notification.id.toInt(), clickIntent, flags)

            // BigTextStyle shows the whole message when the notification is expanded, and
            // auto-cancel removes it from the shade once it is tapped.
            val builder = NotificationCompat.Builder(context, channelId(notification.type))
                .setSmallIcon(R.drawable.truco_icon_notification)
                .setContentTitle(notification.title)
                .setContentText(notification.message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notification.message))
                .setColor(Color.parseColor("#29a32f"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

            // Posting again with the same id replaces the notification on screen instead of adding
            // another.
            NotificationManagerCompat.from(context).notify(notification.id.toInt(), builder.build())
        }
    }
}
