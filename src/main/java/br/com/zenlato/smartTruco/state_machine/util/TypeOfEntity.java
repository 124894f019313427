package br.com.zenlato.smartTruco.state_machine.util;

/**
 * This class is responsible for defining all entity types, which are used to exchange messages via
 * State Machines.
 */
public abstract class TypeOfEntity {
    /** Denotes an non-existent entity. */
    public static final int NONE = -1;

    /** Denotes the truco game entity. */
    public static final int TRUCO_GAME = 0;

    /** Denotes the local player entity. */
    public static final int MY_PLAYER = 1;
    /** Denotes the right player entity. */
    public static final int RIGHT_PLAYER = 2;
    /** Denotes the top player entity. */
    public static final int TOP_PLAYER = 3;
    /** Denotes the left player entity. */
    public static final int LEFT_PLAYER = 4;

    /** Denotes the yellow team entity. */
    public static final int YELLOW_TEAM = 5;
    /** Denotes the red team entity. */
    public static final int RED_TEAM = 6;

    /** Denotes the round state entity. */
    public static final int ROUND = 7;
    /** Denotes the match state entity. */
    public static final int MATCH = 8;

    /** Denotes the deck entity. */
    public static final int DECK = 9;
}
