/*
 * The connection through which game code works: it registers GameMessageListener callbacks for
 * incoming game messages, clears them, sends game messages, and checks or ends the connection.
 */
package br.com.zenlato.smartTruco.core.online

import br.com.zenlato.smarttruco.gamecore.model.GameMessage

/**
 * A connection that game messages are sent through and whose received game messages reach the
 * registered listeners.
 */
interface MessageListenerRegistry {

    fun addMessageListener(messageListener: GameMessageListener)

    fun clearMessageListeners()

    fun sendGameMessage(message: GameMessage)

    fun isConnected(): Boolean

    fun disconnect()
}
