package br.com.zenlato.smartTruco.util

import android.content.Context

/**
 * Schedules the app's local notifications.
 */
object NotificationScheduler {

    @JvmStatic
    fun schedule(context: Context, requestCode: Long) {
    }
}
