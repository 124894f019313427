/*
 * An abstract base whose one callback, onChatClosed, does nothing until a subclass overrides it.
 */
package br.com.zenlato.smartTruco.core.online.listeners

/**
 * Told when the chat of the room is closed.
 */
abstract class ChatListener {

    open fun onChatClosed() {}
}
