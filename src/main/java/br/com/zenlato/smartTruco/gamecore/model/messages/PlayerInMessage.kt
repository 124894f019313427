package br.com.zenlato.smarttruco.gamecore.model.messages

/**
 * Data representation of a message that notify a in-room player
 */
data class PlayerInMessage(var nickname: String,
                           var roomId: String,
                           var currentNumberOfPlayers: Int)
