/*
 * Four ways into a room; reordering the constants changes their ordinals.
 */
package br.com.zenlato.smartTruco.roomaction;

/**
 * How a room is entered; its ordinal travels in the "room_entry_type" extra.
 */
public enum DeeplinkType {
    CREATE,
    JOIN,
    QUICK,
    INVITE
}
