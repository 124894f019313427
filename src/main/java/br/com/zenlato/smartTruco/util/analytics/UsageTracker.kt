/*
 * Times one span of use on the clock counted since boot: start records the moment, and stop logs
 * the whole seconds since then and resets the moment to zero. A stop without a start, or a second
 * stop, logs nothing.
 */
package br.com.zenlato.smartTruco.util.analytics

import android.os.SystemClock
import br.com.zenlato.smartTruco.util.Tracker

/**
 * Time of use: from start to stop, reported when stopped.
 */
class UsageTracker private constructor() {

    private var startTime = 0L

    @Synchronized
    fun start() {
        // A second start before stop moves the start point, so only the latest span counts.
        startTime = SystemClock.elapsedRealtime()
    }

    @Synchronized
    fun stop() {
        if (startTime == 0L) return
        val seconds = (SystemClock.elapsedRealtime() - startTime) / 1000
        startTime = 0L
        Tracker.EventLogger.logEvent("usage_time", "$seconds s")
    }

    companion object {
        @JvmField
        val instance = UsageTracker()
    }
}
