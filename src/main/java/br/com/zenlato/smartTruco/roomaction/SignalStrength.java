/*
 * Maps a signal's quality from 0 to 1 onto four bands, each holding a representative quality.
 * fromQuality picks the band by thresholds at 0.85, 0.55 and 0.3, checked from the top down.
 */
package br.com.zenlato.smartTruco.roomaction;

/**
 * How well a signal was made, from BAD to GREAT; the quality it stands for is 0.2 to 1.
 */
public enum SignalStrength {
    BAD(0.2f),
    REGULAR(0.4f),
    GOOD(0.7f),
    GREAT(1f);

    private final float quality;

    SignalStrength(float quality) {
        this.quality = quality;
    }

    public float getQuality() {
        return quality;
    }

    /**
     * The strength a quality between 0 and 1 falls in.
     */
    public static SignalStrength fromQuality(float quality) {
        // For example, 0.6 fails 0.85 and passes 0.55, so it is GOOD; anything under 0.3,
        // negatives included, is BAD. Each band's own quality falls back in that band: 0.2, 0.4,
        // 0.7 and 1 give BAD, REGULAR, GOOD and GREAT.
        if (quality >= 0.85f) {
            return GREAT;
        } else if (quality >= 0.55f) {
            return GOOD;
        } else if (quality >= 0.3f) {
            return REGULAR;
        }
        return BAD;
    }
}
