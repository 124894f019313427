/*
 * Wraps one SpriteView that may be absent. Every call does nothing while the view is null, whether
 * none was given or release has run. play sets the sprite and its description from
 * SignalResources, then the speed, visibility and start, in that order, so the view is shown only
 * after it is set up.
 */
package br.com.zenlato.smartTruco.widget.toast;

import android.view.View;

import br.com.zenlato.smartTruco.ui.view.SpriteView;
import br.com.zenlato.smartTruco.util.SignalResources;
import br.com.zenlato.smarttruco.gamecore.enums.Signal;

/**
 * Plays a signal's sprite in a player's signal view, at a speed that tells how clearly the
 * signal was seen.
 */
public class SignalAnimator {

    private SpriteView spriteView;

    public SignalAnimator(SpriteView spriteView) {
        this.spriteView = spriteView;
    }

    public void play(Signal signal, float speed) {
        // Without a view, the signal is dropped silently.
        if (spriteView == null) {
            return;
        }
        spriteView.setSprite(SignalResources.INSTANCE.getSpriteRes(signal),
                SignalResources.INSTANCE.getDescriptionRes(signal));
        spriteView.setSpeed(speed);
        spriteView.setVisibility(View.VISIBLE);
        spriteView.startAnimation();
    }

    /**
     * Stops the sprite where it is.
     */
    public void stop() {
        if (spriteView != null) {
            spriteView.stopAnimation();
        }
    }

    /**
     * Stops the sprite and hides it.
     */
    public void cancel() {
        if (spriteView != null) {
            spriteView.stopAnimation();
            spriteView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lets go of the view; the animator does nothing afterwards.
     */
    public void release() {
        // Stops first so the view is not left animating.
        stop();
        // From here on every method returns without effect, and a new animator is needed to play
        // again.
        spriteView = null;
    }
}
