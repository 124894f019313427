/*
 * Holds static view utilities only; the private constructor keeps the class from being
 * instantiated.
 */
package br.com.zenlato.smartTruco.helpers;

import android.view.View;
import android.view.ViewGroup;

/**
 * Small view operations shared by the game screens.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * Detaches the view from its parent, if it has one, so it can be added elsewhere.
     */
    public static void removeFromParent(View view) {
        // instanceof is false for a null parent, so a view that is already detached is left as it
        // is.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
