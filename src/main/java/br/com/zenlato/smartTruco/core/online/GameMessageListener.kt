/*
 * Declares one callback, called once for each received game message.
 */
package br.com.zenlato.smartTruco.core.online

import br.com.zenlato.smarttruco.gamecore.model.GameMessage

/**
 * Receives every game message the server sends.
 */
interface GameMessageListener {

    fun onGameMessage(message: GameMessage)
}
