/*
 * Hands the action to the view's runOnLayout when constructed; the instance keeps nothing.
 */
package br.com.zenlato.smartTruco.util

import android.view.View

/**
 * Runs the action once, when the view has been laid out.
 */
class LayoutReadyListener(view: View, action: () -> Unit) {

    init {
        view.runOnLayout(action)
    }
}
