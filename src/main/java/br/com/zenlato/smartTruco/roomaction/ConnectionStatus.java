/*
 * Four presence states; NONE comes first, so its ordinal is 0.
 */
package br.com.zenlato.smartTruco.roomaction;

/**
 * The status a user shows to his friends (sent as presence).
 */
public enum ConnectionStatus {
    NONE,
    ONLINE,
    OFFLINE,
    BUSY
}
