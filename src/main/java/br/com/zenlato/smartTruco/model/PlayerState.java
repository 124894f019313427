/*
 * Four seat states, from NONE to LOADING; the enum holds no data.
 */
package br.com.zenlato.smartTruco.model;

/**
 * The state of a seat in the online waiting room.
 */
public enum PlayerState {
    NONE,
    SELECTABLE,
    SELECTED,
    LOADING
}
