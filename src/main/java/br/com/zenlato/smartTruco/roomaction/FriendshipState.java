/*
 * A one-constant enum whose only value marks friendship as unavailable.
 */
package br.com.zenlato.smartTruco.roomaction;

/**
 * Whether a player at the table can be asked for friendship.
 */
public enum FriendshipState {
    NOT_AVAILABLE
}
