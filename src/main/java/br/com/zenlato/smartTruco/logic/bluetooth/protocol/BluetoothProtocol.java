/*
 * Holds the constants and JSON payload shapes both ends must agree on, and is never instantiated.
 * Lobby messages use types 40 to 48 and match plays use 50 to 55. The version fields let each side
 * decide whether the other can read its messages and play the chosen rule set.
 */
package br.com.zenlato.smartTruco.logic.bluetooth.protocol;

import java.util.UUID;

/**
 * Message types, service record and version of the Bluetooth lobby and match protocol. Every
 * message is a gamecore GameMessage whose content is plain text or the JSON of a payload class.
 */
public final class BluetoothProtocol {

    /** Service record the guests listen on (the same record the older ring used). */
    public static final UUID SERVICE_UUID = UUID.fromString("f65029d7-397a-4830-9116-fe572d4087fe");
    /**
     * Name paired with SERVICE_UUID in the service record.
     */
    public static final String SERVICE_NAME = "SmartTruco";

    /** Version of this protocol; the first version that knew each rule set is kept below. */
    public static final int VERSION = 3;
    /** Lowest version whose messages this version still reads. */
    public static final int MIN_COMPATIBLE_VERSION = 1;
    /**
     * Versions below this one do not know truco mineiro.
     */
    public static final int FIRST_VERSION_WITH_TRUCO_MINEIRO = 2;
    /**
     * Likewise, versions below this one do not know the clean deck.
     */
    public static final int FIRST_VERSION_WITH_CLEAN_DECK = 3;

    /** Host to guest: the table (HostInfo). */
    public static final int HELLO = 40;
    /** Guest to host: the guest accepts the table (GuestInfo). */
    public static final int JOIN = 41;
    /** Either way: a ConnectionError name; the sender closes the link afterwards. */
    public static final int ERROR = 42;
    /** Host to guests: "connected/total". */
    public static final int PLAYER_COUNT = 43;
    /** Host to a guest: the host took the guest out of the table. */
    public static final int REMOVED = 44;
    /** Host to guests: the host left the lobby. */
    public static final int TABLE_CLOSED = 45;
    /** Host to guests: the match starts (StartInfo). */
    public static final int START = 46;
    /** Anyone to everyone: the sender wants a rematch (content: sender name). */
    public static final int REMATCH = 47;
    /** Anyone to everyone: the sender declined the rematch (content: sender name). */
    public static final int REMATCH_DECLINED = 48;
    /** Anyone to everyone, the match's plays (content: the JSON of the gamecore payload named). */
    public static final int CARD_PLAY = 50;
    /** FoldPlayMessage. */
    public static final int FOLD_PLAY = 51;
    /** TrucoAskPlayMessage. */
    public static final int TRUCO_ASK = 53;
    /** TrucoResponsePlayMessage. */
    public static final int TRUCO_RESPONSE = 54;
    /** MaoDeOnzeResponsePlayMessage. */
    public static final int MAO_DE_ONZE_RESPONSE = 55;
    /** Anyone to everyone: the sender left on purpose (content: sender name). */
    public static final int PLAYER_LEFT = 52;

    /** First two bytes of a Java serialization stream: what a device of the ring protocol sends. */
    public static final int LEGACY_STREAM_MAGIC = 0xACED;

    /**
     * Holds only constants and nested types, so it has no instances.
     */
    private BluetoothProtocol() {
    }

    /** Host table sent in HELLO. */
    public static class HostInfo {
        /**
         * The host's protocol version, sent for the guest to compare with its own.
         */
        public int version;
        /** Lowest guest version the host can talk to. */
        public int minVersion;
        public String hostName;
        /**
         * Rule set and deck travel as text, not as gamecore enums.
         */
        public String trucoType;
        public String deckType;
        public int numberOfPlayers;
        public int numberOfMatches;
    }

    /** Guest answer sent in JOIN. */
    public static class GuestInfo {
        public int version;
        public String name;
        public long score;
    }

    /**
     * Sent in START: the seat order (names and addresses, host first; a name that repeats gets its
     * seat's number, so each player is told apart) and the table settings.
     */
    public static class StartInfo {
        /**
         * Index i of names and of addresses both describe seat i.
         */
        public String[] names;
        public String[] addresses;
        public String trucoType;
        public String deckType;
        public int numberOfPlayers;
        public int numberOfMatches;
        /** Seeds every device's deck alike, so each deals the same cards. */
        public long seed;
        /** The seat of the device the START goes to (0, the host's, in the host's own copy). */
        public int seat;
    }
}
