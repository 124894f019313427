/*
 * Contract for the mão de onze panel: show takes both hands, hide removes the panel, and the fold
 * button is exposed as a View.
 */
package br.com.zenlato.smartTruco.state_machine.view;

import android.view.View;

import br.com.zenlato.smartTruco.model.Card;

import java.util.List;

/**
 * The local player's mão de onze decision: shows the hand (and the partner's, or null), and hides.
 */
public interface MaoDeOnzeView {

    void show(List<Card> myPlayerCards, List<Card> partnerCards);

    void hide();

    View getFoldButton();
}
