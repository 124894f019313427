package br.com.zenlato.smartTruco.state_machine.util;

/**
 * The type of messages used by the Truco Game State Machine and the entities that are associated
 * with it.
 */
public abstract class TypeOfMessage {
    /** Denotes the message that is used to play. */
    public static final int PLAY = 1;
    /** Denotes the message that is used to fold. */
    public static final int FOLD = 2;
    /** Denotes the message that is used to finish a turn. */
    public static final int FINISH_TURN = 3;
    /** Denotes the message that is used to start a mao de onze. */
    public static final int START_MAO_ONZE = 4;
    /** Denotes the message that is used to respond to a mao de onze. */
    public static final int MAO_ONZE_RESPONSE = 5;
    /** Denotes the message that is used to accept a mao de onze. */
    public static final int ACCEPT_MAO_ONZE = 6;
    /** Denotes the message that is used to fold a mao de onze. */
    public static final int FOLD_MAO_DE_ONZE = 7;
    /** Denotes the message that is used to ask for a truco. */
    public static final int TRUCO_ASK = 8;
    /** Denotes the message that is used to respond to a truco. */
    public static final int TRUCO_RESPONSE = 9;
    /** Denotes the message that is used to accept a truco. */
    public static final int TRUCO_ACCEPT = 10;
    /** Denotes the message that is used to fold a truco. */
    public static final int TRUCO_FOLD = 11;
    /** Denotes the message that is used to pause a game. */
    public static final int PAUSE_GAME = 12;
    /** Denotes the message that is used to resume a game. */
    public static final int RESUME_GAME = 13;
    /** Denotes the message that is used to destroy a game. */
    public static final int DESTROY_GAME = 14;
    /** Denotes the message that is used to end a game. */
    public static final int END_GAME = 15;
    /** Denotes the message that is used when a play times out. */
    public static final int PLAY_TIMEOUT = 16;
}
