/*
 * Three offline match kinds: a plain game and two tutorials.
 */
package br.com.zenlato.smartTruco.roomaction;

/**
 * The kind of offline match the home screen starts.
 */
public enum GameMode {
    OFFLINE,
    TUTORIAL,
    SIGNALS_TUTORIAL
}
