/*
 * Turns the children of a game element into a GameMessage, stopping at the element's own end tag.
 */
package br.com.zenlato.smartTruco.core.online.packets

import br.com.zenlato.smarttruco.gamecore.model.GameMessage
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

/**
 * Parses <game xmlns="urn:xmpp:game"> into a GameMessageExtension.
 */
class GameExtensionProvider : ExtensionElementProvider<GameMessageExtension>() {

    override fun parse(parser: XmlPullParser, initialDepth: Int): GameMessageExtension {
        val game = GameMessage()
        // nextText consumes each known child's text and end tag; unknown children are passed over,
        // since their end tags sit deeper than initialDepth, and missing ones leave GameMessage's
        // defaults.
        while (true) {
            val event = parser.next()
            if (event == XmlPullParser.START_TAG) {
                // typemessage must hold an integer after trimming, else toInt throws; ackrequested
                // is true only for "true" in any letter case.
                when (parser.name) {
                    "typemessage" -> game.type = parser.nextText().trim().toInt()
                    "command" -> game.content = parser.nextText()
                    "ackrequested" -> game.ackRequested = parser.nextText().trim().toBoolean()
                }
            } else if (event == XmlPullParser.END_TAG && parser.depth == initialDepth) {
                break
            }
        }
        return GameMessageExtension(game)
    }
}
