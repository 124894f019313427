/*
 * Deck contract: set the turned card, then show or hide it with a start offset.
 */
package br.com.zenlato.smartTruco.state_machine.view;

import br.com.zenlato.smartTruco.model.Card;

/**
 * The deck and its turned card.
 */
public interface DeckView {

    void setTurnedCard(Card card);

    void showTurnedCard(long startOffset);

    void hideTurnedCard(long startOffset);
}
