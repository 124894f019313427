package br.com.zenlato.smarttruco.gamecore.model.messages

import br.com.zenlato.smarttruco.gamecore.enums.MaoDeOnzeResponse

/**
 * Data representation of the event on Mão de Onze response play
 */
data class MaoDeOnzeResponsePlayMessage(val playerName: String,
                                        val response: MaoDeOnzeResponse,
                                        val isAutoPlay: Boolean)
