/*
 * Models a playing card as a suit and a value, plus a hidden flag. Equality and hashing use only
 * the suit and the value. The no-argument constructor picks a random suit and value from a Random
 * and value arrays that are created on first use and shared, so repeated calls can give
 * duplicates. toString joins the value name and the suit name with a bar.
 */
package br.com.zenlato.smartTruco.model;

import java.util.Objects;
import java.util.Random;

/**
 * Model class of a card
 *
 */
public class Card {

	/**
	 * Constants run from FOUR to THREE, and each one's string is what toString returns.
	 */
	public enum CardValue {
		FOUR("4"), 
		FIVE("5"), 
		SIX("6"), 
		SEVEN("7"), 
		QUEEN("q"), 
		KNAVE("j"), 
		KING("k"), 
		ACE("ace"), 
		TWO("2"), 
		THREE("3");

		private final String name;

		private CardValue(String value) {
			this.name = value;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Each suit's string is what toString returns, and Card.toString uses it.
	 */
	public enum Suit {
		DIAMOND("gameplay_card_diamond"),		// Ouros
		SPADE("gameplay_card_spade"),			// Espadas
		HEART("gameplay_card_heart"),			// Copas
		CLUB("gameplay_card_club");				// Paus

		private final String name;

		private Suit(String value) {
			this.name = value;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Created on first use by getRandomSuit or getRandomValue, then shared by every Card.
	 */
	private static Random mRandom = null;

	private static Suit[] mSuits = null;
	private static CardValue[] mValues = null;

	private boolean mIsHidden = false;

	private Suit mSuit = null;
	private CardValue mValue = null;

	public Card(Suit sut, CardValue val) {
		mSuit = sut;
		mValue = val;
	}
	
	public Card(Suit sut, CardValue val, boolean hide) {
		mSuit = sut;
		mValue = val;
		mIsHidden = hide;
	}
	
	public Card() {
		this(getRandomSuit(), getRandomValue());
	}

	public CardValue getValue() {
		return mValue;
	}

	public void setValue(CardValue cardValue) {
		mValue = cardValue;
	}

	public Suit getSuit() {
		return mSuit;
	}

	public void setSuit(Suit cardSuit) {
		mSuit = cardSuit;
	}

	public boolean isHidden() {
		return mIsHidden;
	}

	public void setHidden(boolean hidden) {
		this.mIsHidden = hidden;
	}

	/**
	 * Overrides equals method of Object class
	 */
	@Override
	public boolean equals(Object object) {
		boolean equal = false;
		if (object instanceof Card) {
			Card other = (Card) object;
			// Hidden state is ignored, so a hidden and a shown copy are equal.
			if (other.getValue() == getValue() && other.getSuit() == getSuit()) {
				equal = true;
			}
		}

		return equal;
	}

	/**
	 * Hashes the same two fields that equals compares, so equal cards share a hash code, such as a
	 * hidden copy and a shown copy.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(mValue, mSuit);
	}

	/**
	 * Overrides clone method of Object class in order to return a Card instead of Object
	 */
	@Override
	public Card clone(){
		return new Card(mSuit, mValue, mIsHidden);
	}
	
	@Override
	public String toString() {
		// For example, ACE of SPADE gives "ace|gameplay_card_spade". A null value or suit throws a
		// NullPointerException here.
		return this.mValue.toString() + "|" + this.mSuit.toString();
	}

	private static Suit getRandomSuit() {
		if (mRandom == null)
			mRandom = new Random();

		if (mSuits == null)
			mSuits = Suit.values();

		// With four suits, nextInt(4) gives 0 to 3, so each suit is equally likely.
		return mSuits[mRandom.nextInt(mSuits.length)];
	}

	private static CardValue getRandomValue() {
		if (mRandom == null)
			mRandom = new Random();

		if (mValues == null)
			mValues = CardValue.values();

		// With ten values, nextInt(10) gives 0 to 9, so each value is equally likely.
		return mValues[mRandom.nextInt(mValues.length)];
	}

}
