/*
 * An IQ set whose ack element in the urn:xmpp:game namespace has no children, since OnlineRequest
 * is given no fields.
 */
package br.com.zenlato.smartTruco.core.online.packets

/**
 * Tells the server that a game message which asked for it was received.
 */
class AckRequest : OnlineRequest("ack") {

    override fun fields(): List<Pair<String, Any?>> = emptyList()
}
