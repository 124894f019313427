/*
 * A single shared instance whose playCardDealt forwards to the shared SoundManager's dealing
 * sound; it keeps no state, so it can be called once for every card dealt.
 */
package br.com.zenlato.smartTruco.util.effects;

import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

/**
 * The sound of a card landing in a hand while the cards are dealt.
 */
public final class DealEffects {

    private static final DealEffects INSTANCE = new DealEffects();

    private DealEffects() {
    }

    public static DealEffects getInstance() {
        return INSTANCE;
    }

    public void playCardDealt() {
        SoundManager.getInstance().playGivingCards();
    }
}
