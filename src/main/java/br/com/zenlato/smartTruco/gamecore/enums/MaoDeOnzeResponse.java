/*
 * Three answer states for a mão de onze prompt.
 */
package br.com.zenlato.smarttruco.gamecore.enums;

public enum MaoDeOnzeResponse {
    THINKING,
    ACCEPT,
    FOLD
}
