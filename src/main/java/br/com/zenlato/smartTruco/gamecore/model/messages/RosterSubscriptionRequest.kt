package br.com.zenlato.smarttruco.gamecore.model.messages

/**
 * Data representation of add friend subscription request event
 */
data class RosterSubscriptionRequest(val fromUserId: String, val toUserId: String)
