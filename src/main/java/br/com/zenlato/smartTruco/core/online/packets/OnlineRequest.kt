/*
 * Base of the game server requests. Each subclass gives its element name and an ordered list of
 * fields, and the IQ child element builder writes them as children.
 */
package br.com.zenlato.smartTruco.core.online.packets

import org.jivesoftware.smack.packet.IQ

/**
 * A request to the game server: an IQ set whose child element is named by the request and holds
 * one element per field.
 */
abstract class OnlineRequest(val requestName: String) : IQ(requestName, NAMESPACE) {

    init {
        type = Type.set
    }

    /** The fields sent, in order; a null value is left out. */
    protected abstract fun fields(): List<Pair<String, Any?>>

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.rightAngleBracket()
        for ((name, value) in fields()) {
            // optElement writes nothing for a null value; any other value goes out as its
            // toString(), so an enum sends whatever its toString() returns.
            xml.optElement(name, value?.toString())
        }
        return xml
    }

    companion object {
        const val NAMESPACE = "urn:xmpp:game"
    }
}
