package br.com.zenlato.smartTruco.core.online

/**
 * Starts the online services that run while the app is open.
 */
object OnlineServices {

    fun start() {
    }
}
