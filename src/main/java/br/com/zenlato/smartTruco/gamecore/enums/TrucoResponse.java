/*
 * Answer states for a truco call, adding RAISE to those above.
 */
package br.com.zenlato.smarttruco.gamecore.enums;

public enum TrucoResponse {
    THINKING,
    ACCEPT,
    RAISE,
    FOLD
}
