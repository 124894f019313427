/*
 * Player counts a room may be set to, each carrying its integer. intValue reads that integer, and
 * parseInt goes the other way through the single Companion instance.
 */
package br.com.zenlato.smarttruco.gamecore.enums;

public enum NumberOfPlayers {

    NONE(0),
    TWO(2),
    FOUR(4),
    SIX(6);

    public static final Companion Companion = new Companion();

    private final int mNumber;

    NumberOfPlayers(int number) {
        mNumber = number;
    }

    public int intValue() {
        return mNumber;
    }

    public static NumberOfPlayers parseInt(int number) {
        return Companion.fromNumber(number);
    }

    public static final class Companion {

        private Companion() {}

        /**
         * Any number other than 2, 4 or 6 gives NONE, so parseInt(3) or parseInt(8) returns NONE,
         * whose intValue is 0, and never throws.
         */
        public final NumberOfPlayers fromNumber(int number) {
            switch (number) {
                case 2:
                    return TWO;
                case 4:
                    return FOUR;
                case 6:
                    return SIX;
                default:
                    return NONE;
            }
        }

    }

}
