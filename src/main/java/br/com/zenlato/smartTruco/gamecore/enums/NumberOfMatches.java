/*
 * Match counts a room may be set to, each carrying its integer. intValue reads that integer, and
 * parseInt goes the other way through the single Companion instance.
 */
package br.com.zenlato.smarttruco.gamecore.enums;

public enum NumberOfMatches {

    NONE(0),
    ONE (1),
    THREE(3),
    FIVE(5);

    public static final Companion Companion = new Companion();

    private final int number;

    NumberOfMatches(int number) {
        this.number = number;
    }

    public int intValue() {
        return number;
    }

    public static NumberOfMatches parseInt(int number) {
        return Companion.fromNumber(number);
    }

    public static final class Companion {

        private Companion() {}

        /**
         * Any number other than 1, 3 or 5 gives NONE, so parseInt(2), parseInt(0) and parseInt(-1)
         * all return NONE, whose intValue is 0. The mapping never throws.
         */
        public final NumberOfMatches fromNumber(int number) {
            switch (number) {
                case 1:
                    return ONE;
                case 3:
                    return THREE;
                case 5:
                    return FIVE;
                default:
                    return NONE;
            }
        }

    }

}
