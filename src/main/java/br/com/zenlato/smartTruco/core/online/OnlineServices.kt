/*
 * Routes friends' room invites from the online connection onto the app's event bus as invite data,
 * registering itself with the connection once per process.
 */
package br.com.zenlato.smartTruco.core.online

import br.com.zenlato.smartTruco.event.ParcelableEvent
import br.com.zenlato.smartTruco.event.RxBus
import br.com.zenlato.smartTruco.model.InviteData
import br.com.zenlato.smartTruco.roomaction.DeeplinkType
import br.com.zenlato.smarttruco.gamecore.model.messages.FriendInviteToRoomMessage

/**
 * Starts the online services that run while the app is open: a friend's invite to his room,
 * arriving on the connection, reaches the screen shown as an invite (as an invite link does).
 */
object OnlineServices : FriendRequestListener {

    private var started = false

    fun start() {
        // Without this flag a second start would call addFriendRequestListener again.
        if (!started) {
            started = true
            OnlineConfig.connection.addFriendRequestListener(this)
        }
    }

    override fun onFriendInvite(invite: FriendInviteToRoomMessage) {
        // Copies room name, description, password and truco type into InviteData tagged
        // DeeplinkType.INVITE.
        RxBus.post(ParcelableEvent(InviteData(invite.roomName, invite.roomDescription, invite.password,
            invite.trucoType, DeeplinkType.INVITE)))
    }
}
