package br.com.zenlato.smarttruco.gamecore.model.messages

/**
 * Data representation of a message that notify the two players that are going to switch position
 */
data class SwitchPlayerPositionMessage(val firstPosition: Int,
                                       val secondPosition: Int)
