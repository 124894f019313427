package br.com.zenlato.smarttruco.gamecore.model.messages

import br.com.zenlato.smarttruco.gamecore.model.Card

/**
 * Data representation of the event on card play
 */
data class CardPlayMessage(val card: Card,
                           val isFaceDown: Boolean,
                           val isAutoPlay: Boolean)
