/*
 * Five kinds of player, from HUMAN through REMOTE_BOT.
 */
package br.com.zenlato.smarttruco.gamecore.enums;

public enum PlayerType {
    HUMAN,
    AUTO,
    REMOTE_AUTO,
    BOT,
    REMOTE_BOT
}
