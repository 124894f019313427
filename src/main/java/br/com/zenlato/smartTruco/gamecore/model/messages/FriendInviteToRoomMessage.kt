package br.com.zenlato.smarttruco.gamecore.model.messages

/**
 * Data representation of a message that notify a user of an invite to a room
 */
data class FriendInviteToRoomMessage(val inviterId: String,
                                     val inviterName: String,
                                     val roomName: String,
                                     val roomDescription: String,
                                     val password: String,
                                     val trucoType: String)
