package br.com.zenlato.smartTruco.engine.match;

/**
 * The stake a hand has been raised to: DEFAULT before any truco, then truco, six, nine and twelve.
 */
public enum TrucoLevel {
    DEFAULT,
    TRUCO,
    SIX,
    NINE,
    TWELVE;

    /**
     * Maps a hand value of the rules engine (1, 3, 6, 9, 12) to its level.
     */
    public static TrucoLevel fromHandValue(int handValue) {
        switch (handValue) {
            case 3:
                return TRUCO;
            case 6:
                return SIX;
            case 9:
                return NINE;
            case 12:
                return TWELVE;
            default:
                return DEFAULT;
        }
    }
}
