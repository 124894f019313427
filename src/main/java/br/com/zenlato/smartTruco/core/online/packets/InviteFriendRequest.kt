/*
 * Builds the invitefriend IQ set: six strings, each written in order as one child element by
 * OnlineRequest.
 */
package br.com.zenlato.smartTruco.core.online.packets

/**
 * Asks the server to invite a friend into the user's room.
 */
class InviteFriendRequest(
    private val nickname: String,
    private val friendId: String,
    private val roomName: String,
    private val roomDescription: String,
    private val password: String,
    private val trucoMode: String
) : OnlineRequest("invitefriend") {

    /**
     * trucoMode is a plain string sent as given, unlike the enum-typed trucotype of the other
     * requests.
     */
    override fun fields(): List<Pair<String, Any?>> = listOf(
        "nickname" to nickname,
        "friendid" to friendId,
        "roomname" to roomName,
        "roomdescription" to roomDescription,
        "password" to password,
        "trucomode" to trucoMode
    )
}
