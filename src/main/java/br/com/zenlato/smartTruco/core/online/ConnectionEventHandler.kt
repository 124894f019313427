/*
 * Runs when OnlineConnection reports a connection and sends the presence chosen from
 * OnlineConfig's state. instance exposes the object to Java code as a static field.
 */
package br.com.zenlato.smartTruco.core.online

import br.com.zenlato.smartTruco.roomaction.ConnectionStatus

/**
 * Reports the user's status when the connection is made: busy while in a match, else the status
 * chosen in OnlineConfig (online when none was chosen).
 */
object ConnectionEventHandler : OnlineConnection.Callback {

    @JvmField
    val instance: ConnectionEventHandler = this

    override fun onConnected() {
        // The match check comes first, so a user who picked a status still shows as busy while
        // playing.
        val status = when {
            OnlineConfig.isInMatch() -> ConnectionStatus.BUSY
            OnlineConfig.getConnectionStatus() == ConnectionStatus.NONE -> ConnectionStatus.ONLINE
            else -> OnlineConfig.getConnectionStatus()
        }
        OnlineConfig.connection.setPresenceStatus(status)
    }
}
