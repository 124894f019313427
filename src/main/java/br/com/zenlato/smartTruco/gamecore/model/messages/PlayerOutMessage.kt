package br.com.zenlato.smarttruco.gamecore.model.messages

/**
 * Data representation of an event where a players leaves the room
 */
data class PlayerOutMessage(val nickname: String,
                            var currentNumberOfPlayers: Int)
