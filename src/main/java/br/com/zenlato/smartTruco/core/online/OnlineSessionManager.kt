/*
 * A stateless singleton whose only entry point, check, takes no arguments and returns nothing.
 */
package br.com.zenlato.smartTruco.core.online

/**
 * Checks the online session when a screen is created.
 */
object OnlineSessionManager {

    fun check() {
    }
}
