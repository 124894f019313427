/*
 * A playing card pairs a fixed suit and value with a face-down flag that can be flipped after
 * creation. Equality and hashing use only suit and value. A face-down card therefore equals its
 * face-up twin, and the two collide as keys in sets and maps.
 */
package br.com.zenlato.smarttruco.gamecore.model;

import java.util.Objects;

public final class Card {

    private final Suit suit;

    private final Value value;

    private boolean isFaceDown;

    public enum Suit {
        DIAMOND("diamond"),
        SPADE("spade"),
        HEART("heart"),
        CLUB("club");

        private final String suitName;

        Suit(String suitName) {
            this.suitName = suitName;
        }

        @Override
        public String toString() {
            return suitName;
        }
    }

    /**
     * Declared from FOUR up to THREE, so ordinal() and compareTo follow this sequence, not the
     * alphabetical order of the labels.
     */
    public enum Value {
        FOUR("4"),
        FIVE("5"),
        SIX("6"),
        SEVEN("7"),
        QUEEN("q"),
        JACK("j"),
        KING("k"),
        ACE("ace"),
        TWO("2"),
        THREE("3");

        private final String valueName;

        Value(String valueName) {
            this.valueName = valueName;
        }

        @Override
        public String toString() {
            return valueName;
        }
    }

    /**
     * Cards built without a flag start face up.
     */
    public Card(Suit suit, Value value) {
        this(suit, value, false);
    }

    public Card(Suit suit, Value value, boolean isFaceDown) {
        this.suit = suit;
        this.value = value;
        this.isFaceDown = isFaceDown;
    }

    /**
     * Builds a new instance with the same face-down state, so flipping the copy leaves this card
     * unchanged.
     */
    public Card copy() {
        return new Card(suit, value, isFaceDown);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof Card)) {
            return false;
        }
        Card card = (Card) object;
        return card.value == value && card.suit == suit;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, suit);
    }

    public Suit getSuit() {
        return suit;
    }

    public Value getValue() {
        return value;
    }

    public boolean isFaceDown() {
        return isFaceDown;
    }

    public void setFaceDown(boolean isFaceDown) {
        this.isFaceDown = isFaceDown;
    }

    @Override
    public String toString() {
        // Value first, then suit: ACE of SPADE prints as "ace|spade".
        return value + "|" + suit;
    }
}
