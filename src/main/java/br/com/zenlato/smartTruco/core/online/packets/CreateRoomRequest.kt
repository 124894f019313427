/*
 * Builds the createroom IQ set from eight room settings, each written by OnlineRequest as one
 * child element in the order listed.
 */
package br.com.zenlato.smartTruco.core.online.packets

import br.com.zenlato.smarttruco.gamecore.enums.DeckType
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType

/**
 * Asks the server to create a room with these settings and to invite the user into it.
 */
class CreateRoomRequest(
    private val nickname: String,
    private val trucoType: TrucoType,
    private val deckType: DeckType,
    private val numberOfPlayers: NumberOfPlayers,
    private val numberOfMatches: NumberOfMatches,
    private val description: String,
    private val password: String,
    private val isPublic: Boolean
) : OnlineRequest("createroom") {

    /**
     * Enums go out by toString(), player and match counts as intValue(), and isPublic as true or
     * false; no value is nullable, so every element is always sent.
     */
    override fun fields(): List<Pair<String, Any?>> = listOf(
        "nickname" to nickname,
        "trucotype" to trucoType,
        "decktype" to deckType,
        "numberofplayers" to numberOfPlayers.intValue(),
        "numberofmatches" to numberOfMatches.intValue(),
        "description" to description,
        "password" to password,
        "public" to isPublic
    )
}
