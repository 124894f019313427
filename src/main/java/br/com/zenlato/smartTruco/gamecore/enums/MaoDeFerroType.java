/*
 * Mão de ferro modes a RoomInfo holds, AS_ESCURAS by default.
 */
package br.com.zenlato.smarttruco.gamecore.enums;

public enum MaoDeFerroType {
    AS_CLARAS,
    AS_ESCURAS
}
