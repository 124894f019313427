package br.com.zenlato.smarttruco.gamecore.model.messages

/**
 * Message asking for a play, telling whether it is an automatic play
 */
data class TrucoAskPlayMessage (
    val isAutoPlay: Boolean
)
