/*
 * Declares the single callback through which each room invitation from a friend is delivered.
 */
package br.com.zenlato.smartTruco.core.online

import br.com.zenlato.smarttruco.gamecore.model.messages.FriendInviteToRoomMessage

/**
 * Receives a friend's invitation to join a room.
 */
interface FriendRequestListener {

    fun onFriendInvite(invite: FriendInviteToRoomMessage)
}
