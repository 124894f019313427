/*
 * Measures one app session from the moment the singleton is created: release logs the whole
 * seconds elapsed since then and restarts the clock, so each release reports the time since the
 * previous one.
 */
package br.com.zenlato.smartTruco.util.analytics

import android.os.SystemClock
import br.com.zenlato.smartTruco.util.Tracker

/**
 * The app session, from its first use to release: release reports its length and begins a new
 * one.
 */
class SessionTracker private constructor() {

    /**
     * Uses the clock counted since boot, so changes to the wall clock do not alter the length.
     */
    private var startTime = SystemClock.elapsedRealtime()

    @Synchronized
    fun release() {
        val seconds = (SystemClock.elapsedRealtime() - startTime) / 1000
        Tracker.EventLogger.logEvent("session_end", "$seconds s")
        startTime = SystemClock.elapsedRealtime()
    }

    companion object {
        private val instance = SessionTracker()

        @JvmStatic
        fun getInstance(): SessionTracker = instance
    }
}
