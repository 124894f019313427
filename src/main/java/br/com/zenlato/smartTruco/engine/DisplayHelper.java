/*
 * Wraps one activity's display metrics, which are taken at construction and again whenever refresh
 * is called; getMetrics returns whatever was last read.
 */
package br.com.zenlato.smartTruco.engine;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display metrics of a screen, read again when its configuration (e.g. the orientation)
 * changes.
 */
public class DisplayHelper {

    private final Activity activity;
    private DisplayMetrics metrics;

    public DisplayHelper(Activity activity) {
        this.activity = activity;
        refresh();
    }

    public void refresh() {
        metrics = activity.getResources().getDisplayMetrics();
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }
}
