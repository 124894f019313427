/*
 * Builds the joinroom IQ set; its child element reads <joinroom
 * xmlns="urn:xmpp:game"><nickname>n</nickname><roomname>r</roomname></joinroom>.
 */
package br.com.zenlato.smartTruco.core.online.packets

/**
 * Asks the server to invite the user into the named room again (after a reconnection).
 */
class JoinRoomRequest(
    private val nickname: String,
    private val roomName: String
) : OnlineRequest("joinroom") {

    override fun fields(): List<Pair<String, Any?>> = listOf(
        "nickname" to nickname,
        "roomname" to roomName
    )
}
