/*
 * Immutable pair of pixel values, fixed at construction and read through the two getters.
 */
package br.com.zenlato.smartTruco.model;

/**
 * A point (or size) in pixels that views are placed against, e.g. the table's width and height.
 */
public class Anchor {

    private final int x;
    private final int y;

    public Anchor(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
