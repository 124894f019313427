/*
 * Runs in a fixed order at startup. The notification channels come first. The reward state is
 * refreshed before its notification alarm is set. Last, the inactive-user alarm is set again.
 */
package br.com.zenlato.smartTruco.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import br.com.zenlato.smartTruco.MainApplication
import br.com.zenlato.smartTruco.service.InactiveUserDetectionReceiver

/**
 * Work done once when the application starts: the notification channels, the daily reward state
 * and its notification alarm, and the inactive-user alarm, moved a week ahead on every start.
 */
object StartupInitializer {

    private const val INACTIVE_USER_REQUEST_CODE = 9003
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, and the L keeps the product
     * in Long.
     */
    private const val INACTIVE_USER_DELAY = 7L * 24 * 60 * 60 * 1000

    @JvmStatic
    fun initialize() {
        val context = MainApplication.getInstance()
        NotificationUtils.createNotificationChannels(context)
        // refresh runs before scheduling, so the alarm is planned from the state it leaves.
        RewardController.refresh()
        RewardController.scheduleNotification()
        scheduleInactiveUserDetection(context)
    }

    private fun scheduleInactiveUserDetection(context: Context) {
        val intent = Intent(context, InactiveUserDetectionReceiver::class.java)
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= 23) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        // A fixed request code gives the same PendingIntent on every start, and AlarmManager.set
        // with an equal PendingIntent replaces the earlier alarm instead of adding one.
        val pendingIntent = PendingIntent.getBroadcast(context, INACTIVE_USER_REQUEST_CODE, intent, flags)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Elapsed realtime is not moved by clock changes, and the wakeup type wakes the device
        // when the alarm is due.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + INACTIVE_USER_DELAY, pendingIntent)
    }
}
