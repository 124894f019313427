/*
 * Builds and starts view animations for the game table: fades, slides, a scale-and-fade pop, card
 * flips, card moves between views and a number counter on a label. The moves all take
 * CARD_MOVE_DURATION and read the views' window positions at the moment of the call, so the views
 * must already be laid out. Methods that return a long give the milliseconds until their move
 * ends, delay included, so the next step can be chained after it. Only view animations are used,
 * and these move the drawn image while the view's layout position stays where it was.
 */
package br.com.zenlato.smartTruco.animation.common;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import br.com.zenlato.smartTruco.ui.fragments.game.PlayerFragment;
import br.com.zenlato.smartTruco.ui.view.CardView;

/**
 * The card and menu animations of the game screen. Every method that takes an "out" flag hides
 * the view when it is true and shows it when it is false; "fillAfter" keeps the end state.
 */
public final class CardAnimator {

    /** Length of a card moving between two places. */
    public static final long CARD_MOVE_DURATION = 400L;

    private CardAnimator() {
    }

    /**
     * An Animation.AnimationListener where only the end matters.
     */
    public abstract static class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * Redeclared abstract, so a subclass must supply the end callback while the start and
         * repeat callbacks stay empty.
         */
        @Override
        public abstract void onAnimationEnd(Animation animation);
    }

    // region fades and slides
    public static Animation fade(boolean out, long duration, boolean fillAfter) {
        // Without fillAfter, the view snaps back to full opacity when the fade ends. A hide that
        // must last therefore needs fillAfter or a visibility change made elsewhere.
        Animation animation = out ? new AlphaAnimation(1f, 0f) : new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }

    public static Animation fadeWithListener(boolean out, long duration, boolean fillAfter,
                                             AnimationEndListener listener) {
        Animation animation = fade(out, duration, fillAfter);
        // An Animation holds a single listener, so this replaces any earlier one.
        animation.setAnimationListener(listener);
        return animation;
    }

    public static Animation createFade(boolean out, long duration, boolean fillAfter) {
        return fade(out, duration, fillAfter);
    }

    /**
     * Slides the view down off its place (out) or up into it.
     */
    public static Animation createSlide(boolean out, long duration, boolean fillAfter,
                                        AnimationEndListener listener) {
        // Distances are fractions of the view's own height, with no horizontal move. Out goes from
        // 0 to one height down, and in comes from one height down to 0. Without fillAfter, an out
        // slide ends with the view drawn back in its place.
        Animation animation = out
                ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * A pop: the view grows from half its size while fading in (or the reverse when out).
     */
    public static Animation createAnimation(boolean out) {
        AnimationSet set = new AnimationSet(true);
        // Both pivots are at 0.5 of the view's own size, so it grows or shrinks about its centre:
        // from full size to half when out, and from half to full when in.
        set.addAnimation(out ? new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
                : new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        // The set's setDuration also applies 300 ms to both children, so scale and alpha run
        // together. The set keeps no end state, so an out pop ends with the view drawn at full
        // size and opacity again.
        set.addAnimation(fade(out, 300L, false));
        set.setDuration(300L);
        return set;
    }

    /**
     * These 200 ms fades keep no end state and never touch visibility, so the view looks as it did
     * before once the fade is over.
     */
    public static void fadeIn(View view) {
        view.startAnimation(fade(false, 200L, false));
    }

    public static void fadeOut(View view) {
        view.startAnimation(fade(true, 200L, false));
    }

    public static void fadeOut(View view, AnimationEndListener listener) {
        // The listener is called at the end of the 200 ms fade-out, which is the point where the
        // view can be hidden or removed.
        view.startAnimation(fadeWithListener(true, 200L, false, listener));
    }

    public static void show(View view) {
        fadeIn(view);
    }

    public static void hide(View view) {
        fadeOut(view);
    }
    // endregion

    // region cards
    /**
     * Turns the cards face up, one after the other when animated.
     */
    public static void reveal(CardView[] cards, PlayerFragment.CardsPosition position, boolean animate) {
        setFace(cards, false, animate);
    }

    public static void conceal(CardView[] cards, PlayerFragment.CardsPosition position, boolean animate) {
        setFace(cards, true, animate);
    }

    /**
     * Slots whose CardView holds no card are skipped, so only the cards still in hand turn. The
     * face is set before the animation starts, so the new face is the one seen growing. With
     * animate false the change is immediate.
     */
    private static void setFace(CardView[] cards, boolean faceDown, boolean animate) {
        for (CardView card : cards) {
            if (card.getCard() == null) {
                continue;
            }
            card.setFaceDown(faceDown);
            if (animate) {
                // The X scale runs from 0 to 1 while Y stays at 1, about the card's centre, over
                // 200 ms. This draws the second half of a flip around the vertical axis.
                ScaleAnimation flip = new ScaleAnimation(0f, 1f, 1f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                flip.setDuration(200L);
                card.startAnimation(flip);
            }
        }
    }

    public static void animateVisibility(CardView card, boolean show) {
        // INVISIBLE rather than GONE keeps the card's space in the layout, so the other cards do
        // not shift.
        card.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        card.startAnimation(fade(!show, 200L, false));
    }

    /**
     * Moves a card from the deck to its place in a hand.
     */
    public static void animateDeal(View deck, View card) {
        card.startAnimation(translateFrom(deck, card, CARD_MOVE_DURATION, 0L));
    }

    /**
     * Moves a card from its place to the deck; returns how long that takes.
     */
    public static long animateToDeck(View card, View deck, long delay) {
        // With no fill-after, the card is drawn back in its own place when the move ends, so
        // whatever should follow belongs at the returned time. For example, a delay of 100 returns
        // 500.
        Animation animation = translateTo(card, deck, CARD_MOVE_DURATION, delay);
        card.startAnimation(animation);
        return CARD_MOVE_DURATION + delay;
    }

    /**
     * Moves a played card to the pile beside the turned card; the winners' cards go last and
     * stay on top. Returns how long that takes.
     */
    public static long collectCard(View played, View pile, long delay, boolean winner) {
        // Winners start 150 ms later. With delay 0, losers arrive at 400 and winners at 550. The
        // latest of the returned times is when the whole pile is in place.
        long start = winner ? delay + 150L : delay;
        played.startAnimation(translateTo(played, pile, CARD_MOVE_DURATION, start));
        return CARD_MOVE_DURATION + start;
    }

    /**
     * Moves a menu card back to the same card in the player's hand.
     */
    public static void animateToHand(View menuCard, View handCard, float translationY) {
        // The move starts at once and holds no end state, so menuCard is drawn back in its own
        // place after CARD_MOVE_DURATION.
        Animation animation = translateTo(menuCard, handCard, CARD_MOVE_DURATION, 0L);
        menuCard.startAnimation(animation);
    }

    /**
     * Moves a menu card from the same card in the player's hand to the menu.
     */
    public static void animateFromHand(View menuCard, View handCard) {
        // The menu card is first drawn over the hand card and then slides to its own place in the
        // menu.
        menuCard.startAnimation(translateFrom(handCard, menuCard, CARD_MOVE_DURATION, 0L));
    }

    /**
     * Moves the view from the place of origin to the place of target, then runs the end action.
     */
    public static void translate(View view, View origin, View target, final Runnable endAction) {
        // The offsets are taken relative to view's own position, so view need be neither origin
        // nor target. For example, view at (10, 20), origin at (60, 100) and target at (210, 320)
        // give a move from (50, 80) to (200, 300) relative to view.
        int[] v = new int[2];
        int[] a = new int[2];
        int[] b = new int[2];
        view.getLocationInWindow(v);
        origin.getLocationInWindow(a);
        target.getLocationInWindow(b);
        Animation animation = new TranslateAnimation(a[0] - v[0], b[0] - v[0], a[1] - v[1], b[1] - v[1]);
        animation.setDuration(CARD_MOVE_DURATION);
        // The end action runs from the end callback. With no fill-after, the view is drawn at its
        // own place again at that moment, so the end action is where it gets moved or hidden.
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Counts the number shown in the label from one value to the other within the duration,
     * formatted with the format (plain number when null), then runs the end action.
     */
    public static CountDownTimer animateCounter(final TextView label, final int from, final int to,
                                                final long duration, final String format,
                                                final Runnable endAction) {
        // The tick interval aims at one tick per unit of change but is never below 16 ms, and
        // Math.max(1, ...) avoids a division by zero when from equals to. For example, 1000 ms
        // from 0 to 10 ticks every 100 ms, while 0 to 200 would give 5 ms and is raised to 16.
        final long step = Math.max(16L, duration / Math.max(1, Math.abs(to - from)));
        CountDownTimer timer = new CountDownTimer(duration, step) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The value shown follows elapsed time rather than the number of ticks, so late
                // ticks do not slow the count. The duration check keeps a zero duration from
                // dividing by zero.
                float done = duration > 0 ? (duration - millisUntilFinished) / (float) duration : 1f;
                show(label, Math.round(from + (to - from) * done), format);
            }

            @Override
            public void onFinish() {
                // The exact end value is written here because the last tick may fall short of it.
                show(label, to, format);
                if (endAction != null) {
                    endAction.run();
                }
            }
        };
        // The returned timer allows cancelling. A cancelled CountDownTimer does not reach
        // onFinish, so the end action then never runs.
        timer.start();
        return timer;
    }

    private static void show(TextView label, int value, String format) {
        // The format must take one integer argument, and String.format applies the default locale.
        label.setText(format != null ? String.format(format, value) : String.valueOf(value));
    }
    // endregion

    private static Animation translateFrom(View from, View to, long duration, long delay) {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        Animation animation = new TranslateAnimation(a[0] - b[0], 0, a[1] - b[1], 0);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        return animation;
    }

    private static Animation translateTo(View from, View to, long duration, long delay) {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        Animation animation = new TranslateAnimation(0, b[0] - a[0], 0, b[1] - a[1]);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        return animation;
    }
}
