/*
 * Writes timestamped reward diagnostics to the debug log and keeps an hourly alarm that dumps the
 * reward state while debug logging is on. When the object is first touched, init either schedules
 * an immediate alarm or cancels any pending one, depending on whether debug logging is enabled.
 * Each delivery to LogReceiver logs the state and books the next alarm an hour ahead. The public
 * logging methods run on GlobalScope coroutines and return early when debug logging is off.
 */
package br.com.zenlato.smartTruco.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import br.com.zenlato.smartTruco.MainApplication
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DailyRewardLogger {
    private var initialized: Boolean = false
    /**
     * Shared by log and formatTime: day/month/year, 24-hour time with milliseconds and the numeric
     * zone offset, in the default locale.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS Z", Locale.getDefault())

    init {
        scheduleInitialAlarm()
    }

    private fun scheduleInitialAlarm() {
        if (!initialized) {
            if (Logger.debugLog.isEnabled()) {
                // A startMillis of 0 sets the alarm for the current clock time, so the first state
                // dump fires at once.
                scheduleAlarm(context = MainApplication.getInstance(), startMillis = 0)
            } else {
                // The matching PendingIntent from createPendingIntent lets this remove an alarm
                // left by an earlier run.
                cancelAlarm(MainApplication.getInstance())
            }

            initialized = true
        }
    }

    private fun formatTime(timestamp: Long): String  {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        return dateFormat.format(calendar.time)
    }

    private fun createPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, LogReceiver::class.java)
        // The fixed request code 9004 and FLAG_UPDATE_CURRENT make scheduling and cancelling
        // address the same single alarm, so rescheduling replaces it rather than adding another;
        // FLAG_IMMUTABLE is required from Android 12 (ignored before).
        return PendingIntent.getBroadcast(context, 9004, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Integer division truncates, so 150000 ms gives 2 minutes.
     */
    private fun toMinutes(millis: Long): Long {
        return millis / 60000
    }

    /**
     * Each delivery logs the reward state and books the next alarm, keeping the hourly chain begun
     * in scheduleInitialAlarm going.
     */
    class LogReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            logState("LogReceiver")
            // next log in one hour
            scheduleAlarm(context, 3_600_000L)
        }
    }

    private fun scheduleAlarm(context: Context, startMillis: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The offset is added to DeviceClock.dateTime and used as an RTC_WAKEUP time; 3600000 puts
        // the alarm one hour after now.
        val start = DeviceClock.dateTime + startMillis

        // Picks the most precise call the OS level offers: exact and allowed while idle from M,
        // exact from KitKat, plain set before that.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, start, createPendingIntent(context))
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> alarmManager.setExact(AlarmManager.RTC_WAKEUP, start, createPendingIntent(context))
            else -> alarmManager.set(AlarmManager.RTC_WAKEUP, start, createPendingIntent(context))
        }
    }

    private fun cancelAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(createPendingIntent(context))
    }

    /**
     * The line reads time - tag - message, is written under this object's class name and also
     * printed; the coroutine lets callers return immediately.
     */
    fun log(tag: String, msg: String) {
        GlobalScope.launch {
            if (!Logger.debugLog.isEnabled()) {
                return@launch
            }

            val currentTime = dateFormat.format(Date())

            val message = "$currentTime - $tag - $msg"

            Logger.debugLog.write(DailyRewardLogger::class.java.simpleName, message)
            Logger.debugLog.print(message)
        }
    }

    /**
     * When the notification was not shown, logs both RewardController checks instead.
     */
    fun logResultOfNotificationReceiver(isShown: Boolean) {
        GlobalScope.launch {
            if (!Logger.debugLog.isEnabled()) {
                return@launch
            }

            if (isShown) {
                log("DailyReceiver", "shown")
            } else {
                log("DailyReceiver", "isRewardAvailable: ${RewardController.isRewardPending()}")
                log("DailyReceiver", "isRewardGainPossible: ${RewardController.canClaimReward()}")
            }
        }
    }

    @Suppress("SameParameterValue")
    fun logState(tag: String) {
        GlobalScope.launch {
            if (!Logger.debugLog.isEnabled()) {
                return@launch
            }

            // Reads the properties once and reuses them for every line below.
            val rewardProperties = RewardController.dailyRewardProperties()

            val elapsedPowerOnTimeAfterLastReward = rewardProperties.elapsedPowerOnTimeAfterLastReward()

            // Five separate log calls follow; power-on figures appear in whole minutes.
            log(tag, "currentTime: ${formatTime(DeviceClock.dateTime)}")
            log(tag, "powerOnTime: ${toMinutes(DeviceClock.powerOnTime)}")
            log(tag, "lastRewardDateTime: ${formatTime(rewardProperties.getLastRewardDateTime())}")
            log(tag, "lastRewardPowerOnTime: ${toMinutes(rewardProperties.getLastRewardPowerOnTime())}")
            log(tag, "elapsedPowerOnTimeAfterLastReward: ${toMinutes(elapsedPowerOnTimeAfterLastReward)}")
        }
    }
}
