/*
 * Two table layouts; BaseGameActivity.isClassicTable compares the stored preference against
 * CLASSIC.
 */
package br.com.zenlato.smartTruco.roomaction;

/**
 * The table layout of a match, kept in Preferences.tableType.
 */
public enum LayoutStyle {
    CLASSIC,
    ALTERNATIVE
}
