/*
 * Builds the preferences IQ set with a single trucotype child, written from the enum's toString().
 */
package br.com.zenlato.smartTruco.core.online.packets

import br.com.zenlato.smarttruco.gamecore.enums.TrucoType

/**
 * Tells the server the truco type the user plays; the server answers with the rooms of that type.
 */
class PreferencesRequest(private val trucoType: TrucoType) : OnlineRequest("preferences") {

    override fun fields(): List<Pair<String, Any?>> = listOf("trucotype" to trucoType)
}
