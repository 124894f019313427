/*
 * Builds the startgame IQ set from five settings: the same first five fields CreateRoomRequest
 * sends, without description, password or visibility.
 */
package br.com.zenlato.smartTruco.core.online.packets

import br.com.zenlato.smarttruco.gamecore.enums.DeckType
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType

/**
 * Quick game: asks the server to place the user in any room with these settings.
 */
class StartGameRequest(
    private val nickname: String,
    private val trucoType: TrucoType,
    private val deckType: DeckType,
    private val numberOfPlayers: NumberOfPlayers,
    private val numberOfMatches: NumberOfMatches
) : OnlineRequest("startgame") {

    /**
     * Counts go as intValue() and enums as toString(); all values are non-null, so all five
     * elements are always present.
     */
    override fun fields(): List<Pair<String, Any?>> = listOf(
        "nickname" to nickname,
        "trucotype" to trucoType,
        "decktype" to deckType,
        "numberofplayers" to numberOfPlayers.intValue(),
        "numberofmatches" to numberOfMatches.intValue()
    )
}
