/*
 * A single-value enum naming the online way of playing.
 */
package br.com.zenlato.smartTruco.roomaction;

/**
 * The way the user plays, kept in OnlineConfig.
 */
public enum ConnectionMode {
    ONLINE
}
