/*
 * Maps the stake of a hand to its points under either truco type, steps it up one raise at a time,
 * and turns a points value from the engine back into a level.
 */
package br.com.zenlato.smartTruco.engine.match;

import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

/**
 * The stake a hand has been raised to: DEFAULT before any truco, then truco, six, nine and twelve.
 * A hand is worth 1, 3, 6, 9 or 12 points in truco paulista, 2, 4, 8, 10 or 12 in truco mineiro.
 */
public enum TrucoLevel {
    DEFAULT(1, 2),
    TRUCO(3, 4),
    SIX(6, 8),
    NINE(9, 10),
    TWELVE(12, 12);

    private final int paulistaValue;
    private final int mineiroValue;

    TrucoLevel(int paulistaValue, int mineiroValue) {
        this.paulistaValue = paulistaValue;
        this.mineiroValue = mineiroValue;
    }

    public int getHandValue(TrucoType trucoType) {
        return trucoType == TrucoType.MINEIRO ? mineiroValue : paulistaValue;
    }

    /**
     * The next step up; twelve stays twelve.
     */
    public TrucoLevel next() {
        // Relies on declaration order: ordinal()+1 is the next raise, so DEFAULT goes to TRUCO and
        // NINE goes to TWELVE.
        return this == TWELVE ? TWELVE : values()[ordinal() + 1];
    }

    /**
     * Maps a hand value of the rules engine, of either truco type, to its level.
     */
    public static TrucoLevel fromHandValue(int handValue) {
        // Paulista and mineiro values never repeat across levels, so the first match is the only
        // one: 4 gives TRUCO and 8 gives SIX, while an unlisted value such as 5 falls back to
        // DEFAULT.
        for (TrucoLevel level : values()) {
            if (level.paulistaValue == handValue || level.mineiroValue == handValue) {
                return level;
            }
        }
        return DEFAULT;
    }
}
