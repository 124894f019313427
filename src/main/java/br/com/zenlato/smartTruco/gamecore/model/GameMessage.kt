/*
 * Carries one game message, made of a numeric type, a command string and an acknowledgement flag,
 * which JAXB maps to a "game" element in the urn:xmpp:game namespace with typemessage, command and
 * ackrequested children taken from the property getters.
 */
package br.com.zenlato.smarttruco.gamecore.model

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "game", namespace = "urn:xmpp:game")
class GameMessage @JvmOverloads constructor(type: Int = 0, content: String = "", ackRequested: Boolean = false) {

    @get:XmlElement(name = "typemessage", namespace = "urn:xmpp:game")
    var type: Int = 0

    @get:XmlElement(name = "command", namespace = "urn:xmpp:game")
    var content: String = ""

    @get:XmlElement(name = "ackrequested", namespace = "urn:xmpp:game")
    var ackRequested: Boolean = false

    init {
        this.type = type
        this.content = content
        this.ackRequested = ackRequested
    }

    override fun toString(): String {
        var str: String

        str = "==== Game ==="
        str += "\nType: $type"
        str += "\nContent: $content"
        str += "\nAckRequested: $ackRequested"
        str += "\n============="

        return str.trim()
    }

}
