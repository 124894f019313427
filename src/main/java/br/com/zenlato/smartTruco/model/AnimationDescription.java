/*
 * Data holder for an animation: frame count, a snapshot value, grid columns and rows, frames per
 * second, and a list of frames, each with an id and a repeat count. It has only getters and
 * setters, and no value is checked.
 */
package br.com.zenlato.smartTruco.model;

import java.util.List;

/**
 * Descritor de animação contendo a quantidade de frames e a grade de linhas e colunas em que estão dispostos
 */
public class AnimationDescription {

    private int numberOfFrames, snapshot, columns, rows, fps;
    /**
     * Null until setFrames is called.
     */
    private List<Frame> frames;

    public int getNumberOfFrames() {
        return numberOfFrames;
    }

    public void setNumberOfFrames(int numberOfFrames) {
        this.numberOfFrames = numberOfFrames;
    }

    public int getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(int snapshot) {
        this.snapshot = snapshot;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public List<Frame> getFrames() {
        return frames;
    }

    public void setFrames(List<Frame> frames) {
        this.frames = frames;
    }

    /**
     * Non-static inner class, so creating a Frame needs an enclosing AnimationDescription
     * instance; id and repeat are package-private.
     */
    public class Frame {
        int id, repeat;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRepeat() {
            return repeat;
        }

        public void setRepeat(int repeat) {
            this.repeat = repeat;
        }
    }
}
