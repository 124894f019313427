/*
 * Reads one boolean resource to tell the development server environment from the other.
 */
package br.com.zenlato.smartTruco.util

import br.com.zenlato.smartTruco.MainApplication
import br.com.zenlato.smartTruco.R

/**
 * Which server environment the app works against: the "server_environment_development" setting.
 */
object ServerEnvironment {

    /**
     * Returns false when the application instance is not available.
     */
    @JvmStatic
    fun isDevelopment(): Boolean =
        MainApplication.getInstance()?.resources?.getBoolean(R.bool.server_environment_development) ?: false
}
