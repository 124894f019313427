package br.com.zenlato.smartTruco.util

/**
 * Work done once when the application starts.
 */
object StartupInitializer {

    @JvmStatic
    fun initialize() {
    }
}
