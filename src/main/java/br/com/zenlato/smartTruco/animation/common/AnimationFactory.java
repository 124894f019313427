/*
 * Static builders for view-animation fades and for a text-colour animator, none of which are
 * started here. createAnimation wraps one AlphaAnimation in an AnimationSet that carries the
 * timing and fill-after, and fade returns that same set under the wider Animation type.
 */
package br.com.zenlato.smartTruco.animation.common;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

/**
 * Fades for whole layers of the screens (players, the signal qualifier, banners) and colour
 * changes of labels.
 */
public final class AnimationFactory {

    private AnimationFactory() {
    }

    /**
     * A fade of the given length after the given delay; out fades to transparent. The end state
     * is kept.
     */
    public static AnimationSet createAnimation(long duration, long delay, boolean out) {
        // Duration and start offset set on the set reach its child alpha. A call of (300, 100,
        // true) keeps the view opaque for 100 ms and then fades it out over 300 ms. Fill-after
        // holds the final alpha, so a faded-out view stays transparent while its visibility is
        // unchanged.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(out ? new AlphaAnimation(1f, 0f) : new AlphaAnimation(0f, 1f));
        set.setDuration(duration);
        set.setStartOffset(delay);
        set.setFillAfter(true);
        return set;
    }

    public static Animation fade(long duration, long delay, boolean out) {
        return createAnimation(duration, delay, out);
    }

    /**
     * Changes the label's text colour from one colour to the other; the caller starts it.
     */
    public static ObjectAnimator animateTextColor(TextView label, long duration, int fromColor, int toColor) {
        ObjectAnimator animator = ObjectAnimator.ofInt(label, "textColor", fromColor, toColor);
        // ArgbEvaluator blends each colour channel apart. A plain int interpolation would step
        // through the packed value numerically and pass through unrelated colours.
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(duration);
        return animator;
    }
}
