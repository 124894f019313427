/*
 * Two-constant enum with no fields; YELLOW is declared first, before RED.
 */
package br.com.zenlato.smarttruco.gamecore.enums;

/**
 * The colour of a team at the table.
 */
public enum TeamColor {
    YELLOW,
    RED
}
