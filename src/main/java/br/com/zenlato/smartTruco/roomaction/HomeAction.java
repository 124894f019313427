/*
 * A two-value choice; DEFAULT is the lobby path, ROOM_INVITE the invite's room.
 */
package br.com.zenlato.smartTruco.roomaction;

/**
 * What the home screen goes on to after the server message: the lobby, or the room of an invite.
 */
public enum HomeAction {
    DEFAULT,
    ROOM_INVITE
}
