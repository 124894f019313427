/*
 * Gives each card of the deck stack its own short horizontal shake. Each card slides to a random
 * offset and back, starting at a random moment within the first quarter of the duration.
 */
package br.com.zenlato.smartTruco.animation.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.List;
import java.util.Random;

/**
 * Shuffles the deck stack: each card slides a little aside and back, at random, within the
 * given time.
 */
public class CardShuffler {

    private final Random random = new Random();

    public void shuffle(List<? extends View> deckCards, long duration) {
        if (duration <= 0) {
            return;
        }
        for (View card : deckCards) {
            // The offset is uniform within 30% of the card's width either way, so a 100 px card
            // moves between -30 and 30 px. A card with width 0 does not move.
            float dx = (random.nextFloat() - 0.5f) * card.getWidth() * 0.6f;
            Animation animation = new TranslateAnimation(0, dx, 0, 0);
            // Half the duration out plus the reversed repeat back make one full duration per card,
            // counted after that card's own start offset.
            animation.setDuration(duration / 2);
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);
            // Math.max(1, ...) keeps nextInt from receiving 0 when the duration is below 4 ms.
            animation.setStartOffset(random.nextInt((int) Math.max(1, duration / 4)));
            card.startAnimation(animation);
        }
    }
}
