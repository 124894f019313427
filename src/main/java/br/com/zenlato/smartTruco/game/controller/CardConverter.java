/*
 * Converts single cards or lists between the engine's card and the screen's card. Suit and value
 * are matched by ordinal, and the face-down flag exists only on the screen side.
 */
package br.com.zenlato.smartTruco.game.controller;

import br.com.zenlato.smarttruco.gamecore.model.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between the engine's cards (model.Card) and the screen's (gamecore Card). Both list
 * their values and suits in the same order.
 */
final class CardConverter {

    private CardConverter() {
    }

    static Card toScreen(br.com.zenlato.smartTruco.model.Card card, boolean faceDown) {
        return new Card(Card.Suit.values()[card.getSuit().ordinal()],
                Card.Value.values()[card.getValue().ordinal()], faceDown);
    }

    static List<Card> toScreen(List<br.com.zenlato.smartTruco.model.Card> cards, boolean faceDown) {
        // Builds a new list in the input's order, with the same face-down flag on every card.
        List<Card> result = new ArrayList<>();
        for (br.com.zenlato.smartTruco.model.Card card : cards) {
            result.add(toScreen(card, faceDown));
        }
        return result;
    }

    /**
     * Drops the face-down flag; converting a screen card and back gives the same suit and value,
     * face up.
     */
    static br.com.zenlato.smartTruco.model.Card toEngine(Card card) {
        return new br.com.zenlato.smartTruco.model.Card(
                br.com.zenlato.smartTruco.model.Card.Suit.values()[card.getSuit().ordinal()],
                br.com.zenlato.smartTruco.model.Card.CardValue.values()[card.getValue().ordinal()]);
    }
}
