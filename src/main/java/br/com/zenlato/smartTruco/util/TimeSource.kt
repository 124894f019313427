/*
 * Caches the first value read from the remaining-time preference so repeated reads agree. reset()
 * drops the cache, and the next now() reads the stored value again.
 */
package br.com.zenlato.smartTruco.util

import br.com.zenlato.smartTruco.MainApplication
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper

/**
 * The clock the punishment countdowns read, and the punishment state kept in Preferences. now() is
 * the time left of the running leaver punishment (counted down by PunisherService); it holds what it
 * first read until reset(), so the countdowns built meanwhile start from the same instant.
 */
object TimeSource {

    enum class PunishmentState {
        NONE,
        WARNED,
        PUNISHED
    }

    /**
     * Null means the next now() reads the preference.
     */
    private var heldTime: Long? = null

    /**
     * Example: a stored 30000 gives 30000 on every call until reset, even if the preference
     * changes in between; a missing key gives 0.
     */
    @JvmStatic
    @Synchronized
    fun now(): Long = heldTime ?: SharedPrefsWrapper.getInstance()
        .getLong(MainApplication.getInstance().getString(R.string.remaining_time_key), 0).also { heldTime = it }

    @JvmStatic
    @Synchronized
    fun reset() {
        heldTime = null
    }
}
