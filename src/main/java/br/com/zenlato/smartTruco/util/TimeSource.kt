package br.com.zenlato.smartTruco.util

/**
 * The clock the punishment countdowns read, and the punishment state kept in Preferences.
 */
object TimeSource {

    enum class PunishmentState {
        NONE,
        WARNED,
        PUNISHED
    }

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
