/*
 * Declares the single callback through which each received chat message is passed on.
 */
package br.com.zenlato.smartTruco.core.online

import br.com.zenlato.smarttruco.gamecore.model.ChatMessage

/**
 * Receives the chat messages of the room and the messages the server's admin sends.
 */
interface ChatMessageListener {

    fun onChatMessage(chatMessage: ChatMessage)
}
