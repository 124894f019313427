/*
 * Writes a GameMessage as a game element whose three children are the ones GameExtensionProvider
 * reads back.
 */
package br.com.zenlato.smartTruco.core.online.packets

import br.com.zenlato.smarttruco.gamecore.model.GameMessage
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.util.XmlStringBuilder

/**
 * The game message carried in a chat message: <game xmlns="urn:xmpp:game"> with typemessage,
 * command and ackrequested, the names GameMessage's XML binding gives.
 */
class GameMessageExtension(val game: GameMessage) : ExtensionElement {

    override fun getElementName(): String = ELEMENT

    override fun getNamespace(): String = NAMESPACE

    override fun toXML(): XmlStringBuilder {
        // XmlStringBuilder(this) opens the element with its name and namespace; rightAngleBracket
        // ends that opening tag before the children, and closeElement closes the element.
        val xml = XmlStringBuilder(this)
        xml.rightAngleBracket()
        xml.element("typemessage", game.type.toString())
        xml.element("command", game.content)
        xml.element("ackrequested", game.ackRequested.toString())
        xml.closeElement(this)
        return xml
    }

    companion object {
        /**
         * The element name and namespace that getElementName, getNamespace and every toXML call
         * report.
         */
        const val ELEMENT = "game"
        const val NAMESPACE = "urn:xmpp:game"
    }
}
