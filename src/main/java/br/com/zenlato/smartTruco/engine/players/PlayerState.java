/*
 * The states a seat moves through: waiting, playing, or calling or answering truco or a mão de
 * onze.
 */
package br.com.zenlato.smartTruco.engine.players;

/**
 * What a seat is doing, as the table shows it.
 */
public enum PlayerState {
    WAITING,
    PLAYING,
    TRUCO_WAITING,
    TRUCO_RESPONSE,
    MAO_DE_ONZE_WAITING,
    MAO_DE_ONZE_RESPONSE
}
