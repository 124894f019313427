package br.com.zenlato.smartTruco.util

/**
 * The clock the punishment countdowns read, and the punishment state kept in Preferences. now()
 * holds the time it first read until reset(), so the countdowns built meanwhile start from the same
 * instant.
 */
object TimeSource {

    enum class PunishmentState {
        NONE,
        WARNED,
        PUNISHED
    }

    private var heldTime: Long? = null

    @JvmStatic
    @Synchronized
    fun now(): Long = heldTime ?: System.currentTimeMillis().also { heldTime = it }

    @JvmStatic
    @Synchronized
    fun reset() {
        heldTime = null
    }
}
