/*
 * The two truco rule sets a room or game log records.
 */
package br.com.zenlato.smarttruco.gamecore.enums;

public enum TrucoType {
    MINEIRO,
    PAULISTA
}
