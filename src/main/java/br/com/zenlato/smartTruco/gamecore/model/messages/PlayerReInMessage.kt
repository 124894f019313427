package br.com.zenlato.smarttruco.gamecore.model.messages

import br.com.zenlato.smarttruco.gamecore.model.GameStateLog

/**
 * Data representation of a message that notify a player reconnection
 */
data class PlayerReInMessage(val playerName: String,
                             val gameStateLog: GameStateLog)
