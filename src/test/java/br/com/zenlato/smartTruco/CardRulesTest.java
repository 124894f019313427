package br.com.zenlato.smartTruco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.model.Card.CardValue;
import br.com.zenlato.smartTruco.model.Card.Suit;
import br.com.zenlato.smartTruco.util.GameUtils;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class CardRulesTest {

    private static Card card(Suit suit, CardValue value) {
        return new Card(suit, value);
    }

    @Test
    public void cardOrderAndManilha() {
        Card vira = card(Suit.HEART, CardValue.SEVEN);
        Card three = card(Suit.DIAMOND, CardValue.THREE);
        Card four = card(Suit.SPADE, CardValue.FOUR);
        // Plain cards follow the value order: three beats four.
        assertTrue(GameUtils.checkIfOneCardIsHigherThanTheOther(three, four, vira));
        assertTrue(GameUtils.checkIfOneCardIsLowerThanTheOther(four, three, vira));
        // The value after the vira (seven -> queen) is the manilha and beats a three.
        Card queenOfClubs = card(Suit.CLUB, CardValue.QUEEN);
        assertTrue(GameUtils.checkIfCardIsManilha(queenOfClubs, vira));
        assertTrue(GameUtils.checkIfOneCardIsHigherThanTheOther(queenOfClubs, three, vira));
        // Between manilhas the suit decides: clubs beat diamonds.
        Card queenOfDiamonds = card(Suit.DIAMOND, CardValue.QUEEN);
        assertTrue(GameUtils.checkIfOneCardIsHigherThanTheOther(queenOfClubs, queenOfDiamonds, vira));
        // Two plain cards of the same value tie whatever their suits.
        assertTrue(GameUtils.checkIfOneCardIsEqualToTheOther(three, card(Suit.CLUB, CardValue.THREE), vira));
        // A three as vira wraps the manilha round to the four.
        Card viraThree = card(Suit.SPADE, CardValue.THREE);
        assertTrue(GameUtils.checkIfCardIsManilha(four, viraThree));
        assertFalse(GameUtils.checkIfCardIsManilha(three, viraThree));
    }

    @Test
    public void cardRangesLeaveOutTheManilha() {
        Card vira = card(Suit.HEART, CardValue.KING);
        assertTrue(GameUtils.checkIfCardIsLow(card(Suit.CLUB, CardValue.SEVEN), vira));
        assertTrue(GameUtils.checkIfCardIsMedium(card(Suit.CLUB, CardValue.QUEEN), vira));
        assertTrue(GameUtils.checkIfCardIsHigh(card(Suit.CLUB, CardValue.TWO), vira));
        // With a king as vira the ace is the manilha, so it is in no range.
        Card ace = card(Suit.CLUB, CardValue.ACE);
        assertFalse(GameUtils.checkIfCardIsMedium(ace, vira));
        assertFalse(GameUtils.checkIfCardIsHigh(ace, vira));
    }

    @Test
    public void deckDealsFortyDistinctCardsAndSeedsRepeat() {
        CardDeck deck = new CardDeck(7L);
        deck.shuffleDeck();
        Set<String> dealt = new HashSet<>();
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < deck.getDeckSize(); i++) {
            Card c = deck.getNextCard();
            dealt.add(c.toString());
            order.append(c);
        }
        assertEquals(40, dealt.size());
        CardDeck same = new CardDeck(7L);
        same.shuffleDeck();
        StringBuilder again = new StringBuilder();
        for (int i = 0; i < same.getDeckSize(); i++) {
            again.append(same.getNextCard());
        }
        assertEquals(order.toString(), again.toString());
    }

    @Test
    public void tutorialDeckDealsItsFixedCards() {
        CardDeck deck = new CardDeck();
        deck.setDeckFromFirstRoundTutorial();
        assertEquals(7, deck.getDeckSize());
        assertEquals(card(Suit.HEART, CardValue.FOUR), deck.getNextCard());
        deck.setDeckFromThirdRoundTutorial();
        assertEquals(card(Suit.HEART, CardValue.KNAVE), deck.getNextCard());
    }
}
