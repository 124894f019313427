/*
 * Sets or cancels one wall-clock alarm that broadcasts to DailyRewardNotificationReceiver.
 * schedule builds the PendingIntent first, so the same intent serves two purposes. It cancels the
 * alarm when the remote switch is off, or sets it for the next configured hour and minute, which
 * nextTime computes.
 */
package br.com.zenlato.smartTruco.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import br.com.zenlato.smartTruco.model.AppRemoteConfig
import br.com.zenlato.smartTruco.service.DailyRewardNotificationReceiver
import java.util.Calendar

/**
 * Schedules the app's local notifications: the daily reward notification fires once a day at the
 * configured hour (AppRemoteConfig) through DailyRewardNotificationReceiver. The request code
 * names the alarm, so scheduling again replaces it.
 */
object NotificationScheduler {

    /**
     * Created once with the object, so all calls read the same AppRemoteConfig instance.
     */
    private val remoteConfig = AppRemoteConfig()

    @JvmStatic
    fun schedule(context: Context, requestCode: Long) {
        val pendingIntent = createPendingIntent(context, requestCode)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (!remoteConfig.dailyRewardNotificationOn) {
            alarmManager.cancel(pendingIntent)
            return
        }
        // Sets a single alarm; RTC_WAKEUP wakes the device at that wall-clock time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime(), pendingIntent)
    }

    /**
     * The next occurrence of the notification hour, today if still ahead, else tomorrow.
     */
    private fun nextTime(): Long {
        val now = DeviceClock.dateTime
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = now
        calendar.set(Calendar.HOUR_OF_DAY, remoteConfig.dailyRewardNotificationHour)
        calendar.set(Calendar.MINUTE, remoteConfig.dailyRewardNotificationMinute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // With 09:00 configured, at 14:30 the alarm goes to tomorrow at 09:00, and at 08:00 it
        // stays today. Exactly 09:00:00.000 also moves to tomorrow.
        if (calendar.timeInMillis <= now) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        return calendar.timeInMillis
    }

    private fun createPendingIntent(context: Context, requestCode: Long): PendingIntent {
        val intent = Intent(context, DailyRewardNotificationReceiver::class.java)
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        // FLAG_IMMUTABLE exists only from API 23 on, so older devices get FLAG_UPDATE_CURRENT
        // alone.
        if (Build.VERSION.SDK_INT >= 23) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        // The Long request code is narrowed with toInt, so only its low 32 bits identify the
        // alarm.
        return PendingIntent.getBroadcast(context, requestCode.toInt(), intent, flags)
    }
}
