package br.com.zenlato.smarttruco.gamecore.model.messages

import br.com.zenlato.smarttruco.gamecore.enums.TrucoResponse

/**
 * Message carrying a player's truco response and whether it was played automatically
 */
data class TrucoResponsePlayMessage (
    val playerName: String,
    val response: TrucoResponse,
    val isAutoPlay: Boolean
)
