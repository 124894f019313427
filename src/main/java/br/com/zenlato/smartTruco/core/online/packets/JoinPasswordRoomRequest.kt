/*
 * Builds the joinpasswordroom IQ set, whose nickname, roomname and password children OnlineRequest
 * writes in that order.
 */
package br.com.zenlato.smartTruco.core.online.packets

/**
 * Asks the server to invite the user into the named room, giving its password.
 */
class JoinPasswordRoomRequest(
    private val nickname: String,
    private val roomName: String,
    private val password: String
) : OnlineRequest("joinpasswordroom") {

    override fun fields(): List<Pair<String, Any?>> = listOf(
        "nickname" to nickname,
        "roomname" to roomName,
        "password" to password
    )
}
