package br.com.zenlato.smarttruco.gamecore.model.messages

/**
 * Data representation of the event on fold play
 */
data class FoldPlayMessage(val isAutoPlay: Boolean)
