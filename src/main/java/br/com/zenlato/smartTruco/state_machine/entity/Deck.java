/*
 * State-machine entity for the table deck: it holds the card deck in use and the turned card, and
 * mirrors the turned card onto its DeckView.
 */
package br.com.zenlato.smartTruco.state_machine.entity;

import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.smartTruco.state_machine.view.DeckView;
import br.com.zenlato.statemachine.core.Telegram;
import br.com.zenlato.statemachine.entity.BaseEntity;

public class Deck extends BaseEntity{
    private Card mTurnedCard;
    private DeckView mDeckView;
    private CardDeck mCardDeck;

    public Deck() {
        super(TypeOfEntity.DECK);
    }

    public void setTurnedCard(Card turnedCard) {
        // Needs the view set first, as Game.setScene does, because the card is passed straight to
        // it.
        mTurnedCard = turnedCard;
        mDeckView.setTurnedCard(turnedCard);
    }

    public CardDeck getCardDeck() {
        return mCardDeck;
    }

    public void setCardDeck(CardDeck cardDeck) {
        mCardDeck = cardDeck;
    }

    public Card getTurnedCard() {
        return mTurnedCard;
    }

    public DeckView getDeckView() {
        return mDeckView;
    }

    public void setDeckView(DeckView deckView) {
        mDeckView = deckView;
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        // No message types are handled, so every telegram is reported as unhandled.
        return false;
    }
}
