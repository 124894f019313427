/*
 * Two deck variants that both RoomInfo and GameStateLog record.
 */
package br.com.zenlato.smarttruco.gamecore.enums;

public enum DeckType {
    DIRTY,
    CLEAN
}
