package br.com.zenlato.smarttruco.gamecore.model.messages

import br.com.zenlato.smarttruco.gamecore.enums.PlayerType

/**
 * Data representation of an event where a player is replaced by a new player type
 */
data class PlayerReplacedMessage(val playerName: String,
                                 val newPlayerType: PlayerType)
