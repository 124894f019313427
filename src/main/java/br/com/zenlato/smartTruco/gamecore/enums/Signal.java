/*
 * Plain enum with nine constants and no fields; each signal is identified only by its constant.
 */
package br.com.zenlato.smarttruco.gamecore.enums;

/**
 * A signal a player can send to the partner: the three strongest card values, the four suits
 * and the positive/negative answers.
 */
public enum Signal {
    ACE,
    TWO,
    THREE,
    CLUBS,
    HEARTS,
    SPADES,
    DIAMONDS,
    POSITIVE,
    NEGATIVE
}
