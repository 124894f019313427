/*
 * Names the ways a lobby link can fail. An error crosses the link as its constant name, and the
 * receiver turns it back into a constant with parse.
 */
package br.com.zenlato.smartTruco.logic.bluetooth.protocol;

/**
 * Why a Bluetooth lobby connection failed. Travels in ERROR messages as its name; each side reports
 * the error from its own point of view (see {@link #fromRemote}).
 */
public enum ConnectionError {
    /** The other device speaks the older ring protocol. */
    REMOTE_DEVICE_WITH_LEGACY_VERSION,
    REMOTE_DEVICE_WITH_OLD_VERSION,
    LOCAL_DEVICE_WITH_OLD_VERSION,
    UNSUPPORTED_TRUCO_MINEIRO,
    UNSUPPORTED_CLEAN_DECK,
    DIFFERENT_TRUCO_TYPE,
    CONNECTION_FAILED;

    /**
     * The error as seen by the device that receives it: "your version is old" from the other side
     * means the local version is old here, and the other way round.
     */
    public ConnectionError fromRemote() {
        // Only the two version errors depend on the viewpoint; the rest mean the same on both
        // ends.
        switch (this) {
            case REMOTE_DEVICE_WITH_OLD_VERSION:
                return LOCAL_DEVICE_WITH_OLD_VERSION;
            case LOCAL_DEVICE_WITH_OLD_VERSION:
                return REMOTE_DEVICE_WITH_OLD_VERSION;
            default:
                return this;
        }
    }

    public static ConnectionError parse(String name) {
        // A name this build does not know, or null content, becomes CONNECTION_FAILED instead of
        // throwing.
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return CONNECTION_FAILED;
        }
    }
}
