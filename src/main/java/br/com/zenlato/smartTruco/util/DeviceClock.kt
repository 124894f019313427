/*
 * Exposes the wall-clock time and the elapsed time since boot, both in milliseconds and read fresh
 * on every access.
 */
package br.com.zenlato.smartTruco.util

import android.os.SystemClock

/**
 * The device's two clocks: the wall clock, which the user can change, and the time since power-on,
 * which only a reboot resets.
 */
object DeviceClock {

    val dateTime: Long
        get() = System.currentTimeMillis()

    val powerOnTime: Long
        get() = SystemClock.elapsedRealtime()
}
