/*
 * Keeps a set of listeners and tells them, on the main thread, when the reward day changes. The
 * current day itself is read from RewardController on each call.
 */
package br.com.zenlato.smartTruco.util

import android.os.Handler
import android.os.Looper

/**
 * The current day of the daily reward streak, and the views that show it: they are told on the
 * main thread when it changes.
 */
object DayTracker {

    interface Listener {
        fun onDayChanged()
    }

    private val listeners = mutableSetOf<Listener>()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun register(listener: Listener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    @JvmStatic
    fun unregister(listener: Listener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /**
     * The day of the streak: the number of consecutive days the reward was claimed.
     */
    @JvmStatic
    fun currentDay(): Int = RewardController.getConsecutiveDays()

    @JvmStatic
    fun notifyDayChanged() {
        // A copy is taken under the lock, so listeners can register or unregister during the
        // callbacks without changing the list being walked.
        val current = synchronized(listeners) { listeners.toList() }
        mainHandler.post { current.forEach { it.onDayChanged() } }
    }
}
