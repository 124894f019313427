/*
 * Integer codes naming each Bluetooth game message type, plus the separator used to join and split
 * message fields.
 */
package br.com.zenlato.smartTruco.core.bluetooth.game.messages;

/**
 * Codes are compared with ==, as in WaitForPlayerName, so each value must stay distinct.
 */
public class BluetoothGameMessageTypeList {
	
	public static final int REQUEST_PLAYER_NAME = 2;
	public static final int NUMBER_OF_PLAYERS_AND_MATCHES = 3;
	public static final int START_GAME = 4;
	public static final int GAME_START_INFO = 5;
	public static final int ERROR = 7;
	public static final int ASK_OK = 8;
	public static final int RESPOND_OK = 9;
	public static final int PLAY_CARD = 10;
	public static final int TRUCO_ASK = 11;
	public static final int TRUCO_FLEE = 12;
	public static final int TRUCO_ACCEPT = 13;
	public static final int TRUCO_RAISE = 14;
	public static final int  FLEE = 15;
	public static final int MAO_ONZE_ACCEPT = 16;
	public static final int MAO_ONZE_FLEE = 17;
	public static final int IS_PLAYER = 18;
	public static final int AM_PLAYER = 19;
	public static final int REQUEST_NUM_OF_PLAYER = 21;
	public final static int BLUETOOTH_REMATCH = 25;
	public final static int BLUETOOTH_QUIT = 26;
	
	public static final String CHAR_DIVIDER_BUILD = "|";
	/**
	 * String.split takes a regular expression, where a bare | would match the empty string, so the
	 * pipe is escaped.
	 */
	public static final String CHAR_DIVIDER_SPLIT = "\\" + "|";
}
