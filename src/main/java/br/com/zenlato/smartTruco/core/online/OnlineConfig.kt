package br.com.zenlato.smartTruco.core.online

/**
 * Holds the app's one online connection and its settings.
 */
object OnlineConfig {

    fun load() {
    }
}
