/*
 * Plays one seat of a Truco game whose real moves arrive over Bluetooth. play(),
 * getTrucoDecision() and getMaoOnzeDecision() poll SimpleBtConnectionHandler every 200 ms and turn
 * each game message into a chosen hand slot, a truco answer or a mão de onze answer, then report
 * through the atomic flags in SharedTypes. Alongside that sits a rule-based card strategy. Helpers
 * sort hand slots 0-2 into manilha, high, medium or low against the vira card, and compare them
 * with the cards in slot 3 of the partner's and adversaries' views. The round methods then set
 * m_cardToPlay or call AskForTruco, and shouldIAskForTruco adds a percentage roll. The setters for
 * seat, players, vira, first-round outcome and starting player must run first, because every
 * helper reads those fields.
 */
package br.com.zenlato.smartTruco.core.bluetooth;

import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.ai.BluetoothAIGameController;
import br.com.zenlato.smartTruco.core.ai.SinglePlayerAIGameController;
import br.com.zenlato.smartTruco.core.bluetooth.game.messages.BluetoothGameMessageTypeList;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing;
import br.com.zenlato.smartTruco.core.bluetooth.simple.local.SimpleBtConnectionHandler;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.Card;

import java.util.Random;

/**
 * Seats are indexed through m_players; the switches pair position 1 with 3 and 2 with 0 as
 * partners, so positions 1 and 3 face seats 0 and 2, and position 2 faces seats 1 and 3. Slot 3 of
 * any player's card views holds the card played in the current round, and slots 0-2 are the hand.
 */
public class BluetoothPlayerController extends PlayerController {

	// Local
	private boolean m_firstRoundDraw;
	/**
	 * Read only by doIStartTheRound, which the two-player strategies use to split leading from
	 * answering.
	 */
	private boolean m_startThePlayingRound = false;
	/**
	 * One generator per instance, consumed by every shouldIAskForTruco roll, including the ones
	 * used for mão de onze and truco answers.
	 */
	private Random m_random;



	/**
	 * mWhatPlayerAmI is the id passed to every UI call in playCard, while m_ArrayPos (set later
	 * through setArrayPos) is the index used for seat logic; the two are set separately.
	 */
	public BluetoothPlayerController(String name, BluetoothAIGameController aiGameController, int WhatPlayerAmI) {
		super(name);
		mWhatPlayerAmI = WhatPlayerAmI;
		m_AIGameController = aiGameController;
		m_random = new Random();
		m_cardToPlay = 0;
		m_Quit = false;
		m_playHidden = false;
	}

	/**
	 * True when either opposing seat already has a card in slot 3; any position other than 1, 2 or
	 * 3 leaves the result false.
	 */
	private boolean adversaryAlreadyPlayed() {
		boolean result = false;
		switch (m_ArrayPos) {
			case 1:
				if (checkIfPlayerHasPlayed(0) || checkIfPlayerHasPlayed(2)) {
					result = true;
				} else {
					result = false;
				}
				break;
			case 2:
				if (checkIfPlayerHasPlayed(1) || checkIfPlayerHasPlayed(3)) {
					result = true;
				} else {
					result = false;
				}
				break;
			case 3:
				if (checkIfPlayerHasPlayed(0) || checkIfPlayerHasPlayed(2)) {
					result = true;
				} else {
					result = false;
				}
				break;
		}

		return result;
	}

	/**
	 * Returns false only when the best adversary card on the table is the clubs manilha; with no
	 * adversary card yet it returns true.
	 */
	private boolean adversaryHasNotPlayedClubManilha() {
		Card adversaryCard = getAdversaryHighestCard();
		if ((adversaryCard != null) && (checkIfCardIsManilha(adversaryCard) && adversaryCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The partner having a card in slot 3 means this seat plays second for its team; the
	 * strategies use this as their first split.
	 */
	private boolean amITheLastOneToPlayFromMyTeam() {
		boolean result = false;
		switch (m_ArrayPos) {
			case 1:
				result = checkIfPlayerHasPlayed(3);
				break;
			case 2:
				result = checkIfPlayerHasPlayed(0);
				break;
			case 3:
				result = checkIfPlayerHasPlayed(1);
				break;
		}

		return result;
	}

	/**
	 * Every one of the other three seats must have a card in slot 3; a single missing card, or an
	 * unhandled position, gives false.
	 */
	private boolean amITheLastOneToPlayOnTheRound() {
		boolean result = true;
		switch (m_ArrayPos) {
			case 1:
				if (!checkIfPlayerHasPlayed(0) || !checkIfPlayerHasPlayed(2) || !checkIfPlayerHasPlayed(3)) {
					result = false;
				}
				break;

			case 2:
				if (!checkIfPlayerHasPlayed(0) || !checkIfPlayerHasPlayed(1) || !checkIfPlayerHasPlayed(3)) {
					result = false;
				}
				break;
			case 3:
				if (!checkIfPlayerHasPlayed(0) || !checkIfPlayerHasPlayed(1) || !checkIfPlayerHasPlayed(2)) {
					result = false;
				}
				break;
			default:
				result = false;
				break;
		}

		return result;
	}

	/**
	 * Marks the truco request and the turn as done in the shared flags; 4 is the same "no hand
	 * card" value that play() checks before calling playCard, so no card is placed this turn.
	 */
	private void AskForTruco() {
		boolean tempBool = false;
		SharedTypes.playerHasAskedForTruco.compareAndSet(tempBool, true);
		SharedTypes.playerHasPlayed.compareAndSet(false, true);
		m_cardToPlay = 4;
	}

	/**
	 * Truco is blocked in mão de onze and mão de ferro. When a truco is already open
	 * (playerWhoAskedForTruco non-zero), it is also blocked if the asker is a teammate, it has
	 * been raised three or more times, this seat started it, or the round is worth 12.
	 */
	private boolean canIAskForTruco() {
		boolean result = true;
		if (SharedTypes.isMaoOnze.get() || SharedTypes.isMaoFerro.get()) {
			result = false;
		} else if (SharedTypes.playerWhoAskedForTruco.get() != 0) {
			// Seat ids in the shared state are one-based, so m_ArrayPos 2 is compared as player 3.
			if (SinglePlayerAIGameController.checkIfPlayersAreOnTheSameTeam((byte) (m_ArrayPos + 1), (byte) (SharedTypes.playerWhoAskedForTruco.get()))) {
				result = false;
			} else if (SharedTypes.numberOfTimesTrucoWasRaised.get() >= 3) {
				result = false;
			} else if (SharedTypes.playerWhoStartedTruco.get() == (m_ArrayPos + 1)) {
				result = false;
			} else if (SharedTypes.playingRoundValue.get() == 12) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * True when some hand card ties the best adversary card under checkIfOneCardIsEqualToTheOther
	 * (same value, neither a manilha); with no adversary card on the table it is false.
	 */
	private boolean canIDraw() {
		boolean result = false;
		Card adversaryHighestCard = getAdversaryHighestCard();
		Card myCard;

		if (adversaryHighestCard != null) {
			for (int i = 0; i < 3; i++) {
				if (cardAvailable(i)) {
					myCard = getCardViews()[i].getModelCard();
					if (checkIfOneCardIsEqualToTheOther(myCard, adversaryHighestCard)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Same search as canIDraw, but the tying card must be neither a manilha nor a high card, so a
	 * draw can be had with a weaker card.
	 */
	private boolean canIDrawWithoutHighOrManilhaCard() {
		boolean result = false;
		Card adversaryHighestCard = getAdversaryHighestCard();
		Card myCard;

		if (adversaryHighestCard != null) {
			for (int i = 0; i < 3; i++) {
				if (cardAvailable(i)) {
					myCard = getCardViews()[i].getModelCard();
					if (checkIfOneCardIsEqualToTheOther(myCard, adversaryHighestCard) && !checkIfCardIsManilha(myCard) && !checkIfCardIsHigh(myCard)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * With no adversary card yet the answer stays true; otherwise it returns true on the first
	 * available card that beats that card, and false once all three slots fail.
	 */
	private boolean canIWin() {
		boolean result = true;
		Card adversaryHighestCard = getAdversaryHighestCard();
		Card myCard;

		if (adversaryHighestCard != null) {
			for (int i = 0; i < 3; i++) {
				if (cardAvailable(i)) {
					myCard = getCardViews()[i].getModelCard();
					if (checkIfOneCardIsHigherThanTheOther(myCard, adversaryHighestCard)) {
						return result;
					}

				}
			}

			result = false;
		}

		return result;
	}

	/**
	 * Visibility 0 marks a slot still in the hand; playCard sets a played slot to 4, so any
	 * non-zero value counts as gone.
	 */
	private boolean cardAvailable(int card) {
		boolean result = true;

		if (getCardViews()[card].getVisibility() != 0) {
			result = false;
		}

		return result;
	}

	/**
	 * High means a non-manilha whose value ordinal lies above MEDIUM_CARDS and at most HIGH_CARDS;
	 * ordinals above HIGH_CARDS fall in none of the high, medium or low bands.
	 */
	private boolean checkIfCardIsHigh(Card cardToCheck) {
		boolean result = true;

		if (checkIfCardIsManilha(cardToCheck) || (cardToCheck.getValue().ordinal() <= MEDIUM_CARDS) || (cardToCheck.getValue().ordinal() > HIGH_CARDS)) {
			return false;
		}

		return result;
	}

	private boolean checkIfCardIsHigh(int cardToCheck) {
		return checkIfCardIsHigh(getCardViews()[cardToCheck].getModelCard());
	}

	/**
	 * Low means a non-manilha with value ordinal at most WEAK_CARDS.
	 */
	private boolean checkIfCardIsLow(Card cardToCheck) {
		boolean result = true;

		if (checkIfCardIsManilha(cardToCheck) || (cardToCheck.getValue().ordinal() > WEAK_CARDS)) {
			return false;
		}

		return result;

	}

	private boolean checkIfCardIsLow(int cardToCheck) {
		return checkIfCardIsLow(getCardViews()[cardToCheck].getModelCard());
	}

	/**
	 * A card is a manilha when its value ordinal is one above the vira's, with wrap-around: for a
	 * vira of ordinal 5 the manilha ordinal is 6, and when the vira holds the last CardValue the
	 * manilha is ordinal 0. Suits play no part here.
	 */
	private boolean checkIfCardIsManilha(Card cardToCheck) {
		boolean result = true;

		if ((cardToCheck.getValue().ordinal() != (m_cardVira.getValue().ordinal() + 1)) && (!(m_cardVira.getValue().ordinal() == Card.CardValue.values().length - 1) || !(cardToCheck.getValue().ordinal() == 0))) {
			return false;
		}

		return result;
	}

	private boolean checkIfCardIsManilha(int cardToCheck) {
		return checkIfCardIsManilha(getCardViews()[cardToCheck].getModelCard());
	}

	/**
	 * Medium means a non-manilha with value ordinal above WEAK_CARDS and at most MEDIUM_CARDS.
	 */
	private boolean checkIfCardIsMedium(Card cardToCheck) {
		boolean result = true;

		if (checkIfCardIsManilha(cardToCheck) || (cardToCheck.getValue().ordinal() <= WEAK_CARDS) || (cardToCheck.getValue().ordinal() > MEDIUM_CARDS)) {
			return false;
		}

		return result;
	}

	private boolean checkIfCardIsMedium(int cardToCheck) {
		return checkIfCardIsMedium(getCardViews()[cardToCheck].getModelCard());
	}

	/**
	 * A tie needs both cards to be non-manilhas of the same value ordinal; any pairing with a
	 * manilha returns false, since manilhas are ordered by suit and never tie.
	 */
	private boolean checkIfOneCardIsEqualToTheOther(Card cardToCheck, Card cardToCompareAgainst) {
		boolean result = true;

		if (((checkIfCardIsManilha(cardToCheck) && !checkIfCardIsManilha(cardToCompareAgainst)) || (!checkIfCardIsManilha(cardToCheck) && checkIfCardIsManilha(cardToCompareAgainst)) || (checkIfCardIsManilha(cardToCheck) && checkIfCardIsManilha(cardToCompareAgainst)) || (cardToCheck
			.getValue().ordinal() != cardToCompareAgainst.getValue().ordinal()))) {
			return false;
		}

		return result;
	}

	/**
	 * A manilha beats any non-manilha, two manilhas compare by suit ordinal, and two plain cards
	 * by value ordinal; equal ordinals return false. Example: manilha of suit ordinal 1 against
	 * manilha of suit ordinal 3 gives false.
	 */
	private boolean checkIfOneCardIsHigherThanTheOther(Card cardToCheck, Card cardToCompareAgainst) {
		boolean result = true;

		if (checkIfCardIsManilha(cardToCheck)) {
			if (checkIfCardIsManilha(cardToCompareAgainst)) {
				if (cardToCheck.getSuit().ordinal() <= cardToCompareAgainst.getSuit().ordinal()) {
					result = false;
				}
			} else {
				return result;
			}
		} else if (checkIfCardIsManilha(cardToCompareAgainst)) {
			result = false;
		} else if (cardToCheck.getValue().ordinal() <= cardToCompareAgainst.getValue().ordinal()) {
			result = false;
		}

		return result;
	}

	/**
	 * Mirror of the higher test: a manilha is never lower than a plain card, a plain card is
	 * always lower than a manilha, and equal ordinals give false.
	 */
	private boolean checkIfOneCardIsLowerThanTheOther(Card cardToCheck, Card cardToCompareAgainst) {
		boolean result = true;

		if (checkIfCardIsManilha(cardToCheck)) {
			if (checkIfCardIsManilha(cardToCompareAgainst)) {
				if (cardToCheck.getSuit().ordinal() >= cardToCompareAgainst.getSuit().ordinal()) {
					result = false;
				}
			} else {
				result = false;
			}
		} else if (!checkIfCardIsManilha(cardToCompareAgainst)) {
			if (cardToCheck.getValue().ordinal() >= cardToCompareAgainst.getValue().ordinal()) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * A player counts as having played once slot 3 holds a model card; the visibility of that slot
	 * is not considered.
	 */
	private boolean checkIfPlayerHasPlayed(int arrayPos) {
		if (m_players[arrayPos].getCardViews()[3].getModelCard() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The count is "at least", so a hand with three high cards also satisfies the two- and
	 * one-card helpers; unavailable slots are skipped.
	 */
	private boolean checkNumberOfHighCards(int numberYouWant) {
		int count = 0;
		int i = 0;

		for (i = 0; i < 3; i++) {
			if ((cardAvailable(i)) && (checkIfCardIsHigh(i))) {
				count++;
			}
		}

		return (count >= numberYouWant);
	}

	/**
	 * Same "at least" count for low cards among the available slots.
	 */
	private boolean checkNumberOfLowCards(int numberYouWant) {
		int count = 0;
		int i = 0;

		for (i = 0; i < 3; i++) {
			if ((cardAvailable(i)) && (checkIfCardIsLow(i))) {
				count++;
			}
		}

		return (count >= numberYouWant);
	}

	/**
	 * Same "at least" count for manilhas, so twoManilhaCards is also true for three manilhas.
	 */
	private boolean checkNumberOfManilhas(int numberYouWant) {
		int count = 0;
		int i = 0;

		for (i = 0; i < 3; i++) {
			if ((cardAvailable(i)) && (checkIfCardIsManilha(i))) {
				count++;
			}
		}
		return (count >= numberYouWant);
	}

	/**
	 * Same "at least" count for medium cards.
	 */
	private boolean checkNumberOfMediumCards(int numberYouWant) {
		int count = 0;
		int i = 0;

		for (i = 0; i < 3; i++) {
			if ((cardAvailable(i)) && (checkIfCardIsMedium(i))) {
				count++;
			}
		}

		return (count >= numberYouWant);
	}

	/**
	 * Reflects only what setWonFirstRound last stored; nothing here updates it.
	 */
	private boolean didIWinTheFirstRound() {
		return m_wonFirstRound;
	}

	/**
	 * Only defined once the partner has played; callers reach it after
	 * amITheLastOneToPlayFromMyTeam, which ensures the partner's slot 3 holds a card. With no
	 * adversary card the answer is false.
	 */
	private boolean didMyPartnerDraw() {
		Card partnerCard = getPartnerCard();
		Card adversaryHighestCard = getAdversaryHighestCard();

		if (adversaryHighestCard == null) {
			return false;
		}

		return checkIfOneCardIsEqualToTheOther(partnerCard, adversaryHighestCard);
	}

	/**
	 * Reads the hidden flag of the partner's slot 3, which the round-two strategy uses so both
	 * partners do not hide at once.
	 */
	private boolean didMyPartnerHideHisCard() {
		int partner = -1;

		switch (m_ArrayPos) {
			case 1:
				partner = 3;
				break;
			case 2:
				partner = 0;
				break;
			case 3:
				partner = 1;
				break;
		}
		return m_players[partner].getCardViews()[3].getHidden();
	}

	/**
	 * Uses the partner's played card, so it also relies on the partner having played.
	 */
	private boolean didMyPartnerPlayHighOrManilhaCard() {
		Card partnerCard = getPartnerCard();
		if (checkIfCardIsHigh(partnerCard) || checkIfCardIsManilha(partnerCard)) {
			return true;
		}

		return false;
	}

	/**
	 * With no adversary card on the table the partner counts as winning; otherwise the partner's
	 * card must be strictly higher.
	 */
	private boolean didMyPartnerWin() {
		Card partnerCard = getPartnerCard();
		Card adversaryHighestCard = getAdversaryHighestCard();

		if (adversaryHighestCard == null) {
			return true;
		}

		return checkIfOneCardIsHigherThanTheOther(partnerCard, adversaryHighestCard);
	}

	/**
	 * Looks for a plain card that beats the best adversary card; it is called after
	 * adversaryAlreadyPlayed, so an adversary card is present.
	 */
	private boolean doIHaveAnyCardThatIsNotManilhaThatWins() {
		boolean result = false;
		Card adversaryCard = getAdversaryHighestCard();
		Card cardToCheck;

		for (int i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				cardToCheck = getCardViews()[i].getModelCard();
				if (!checkIfCardIsManilha(cardToCheck)) {
					if (checkIfOneCardIsHigherThanTheOther(cardToCheck, adversaryCard)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;

	}

	/**
	 * Finds a plain card strictly higher than the partner's played card, so this seat can take
	 * over the lead without spending a manilha.
	 */
	private boolean doIHaveHigherCardThanMyPartnerWhichIsNotManilha() {
		boolean result = false;
		Card partnerCard = getPartnerCard();
		Card myCard;

		for (int i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				myCard = getCardViews()[i].getModelCard();
				if (checkIfOneCardIsHigherThanTheOther(myCard, partnerCard) && !checkIfCardIsManilha(myCard)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * True only when both the clubs and the hearts manilha are still in the hand.
	 */
	private boolean doIHaveHighestCouple() {
		boolean result = true;
		boolean heartsCard = false;
		boolean clubsCard = false;

		for (int i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				Card cardToCheck = getCardViews()[i].getModelCard();
				if (checkIfCardIsManilha(cardToCheck)) {
					if (cardToCheck.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) {
						clubsCard = true;
					} else if (cardToCheck.getSuit().ordinal() == Card.Suit.HEART.ordinal()) {
						heartsCard = true;
					}
				}
			}
		}

		if (heartsCard && clubsCard) {
			return result;
		} else {
			return false;
		}
	}

	/**
	 * True when at least one of the clubs or hearts manilha is still in the hand.
	 */
	private boolean doIHaveOneCardOfHighestCouple() {
		boolean result = false;

		for (int i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				Card cardToCheck = getCardViews()[i].getModelCard();
				if (checkIfCardIsManilha(cardToCheck)) {
					if ((cardToCheck.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) || (cardToCheck.getSuit().ordinal() == Card.Suit.HEART.ordinal())) {
						return true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Widens the previous test to the spades manilha as well.
	 */
	private boolean doIHaveOneCardOfHighestCoupleAndSpade() {
		boolean result = false;
		for (int i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				Card cardToCheck = getCardViews()[i].getModelCard();
				if (checkIfCardIsManilha(cardToCheck)) {
					if ((cardToCheck.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) || (cardToCheck.getSuit().ordinal() == Card.Suit.HEART.ordinal())
						|| (cardToCheck.getSuit().ordinal() == Card.Suit.SPADE.ordinal())) {
						return true;
					}
				}
			}
		}

		return result;
	}

	private boolean doIStartTheRound() {
		return m_startThePlayingRound;
	}

	private boolean firstRoundDraw() {
		return m_firstRoundDraw;
	}

	/**
	 * First-round play for four players. It first checks whether the partner has played and then
	 * whether this seat closes the round. Each leaf either calls AskForTruco, with the number
	 * passed to shouldIAskForTruco as the percent chance, or stores a hand slot (0-2) in
	 * m_cardToPlay.
	 */
	private void fourPlayersAIRoundOne() {
		if (amITheLastOneToPlayFromMyTeam()) {
			if (amITheLastOneToPlayOnTheRound()) {
				if (didMyPartnerWin()) {
					if (oneManilhaCard()) {
						if (canIAskForTruco() && shouldIAskForTruco(50)) {
							AskForTruco();
						} else {
							m_cardToPlay = getLowestCard();
						}
					} else if (oneHighCard()) {
						if (canIAskForTruco() && shouldIAskForTruco(30)) {
							AskForTruco();
						} else {
							m_cardToPlay = getLowestCard();
						}
					} else {
						m_cardToPlay = getLowestCard();
					}
				} else if (didMyPartnerDraw()) {
					if (oneManilhaCard()) {
						if (canIAskForTruco()) {
							AskForTruco();
						} else {
							m_cardToPlay = getLowestCard();
						}
					} else if (oneHighCard()) {
						if (canIAskForTruco() && shouldIAskForTruco(20)) {
							AskForTruco();
						} else {
							m_cardToPlay = getLowestCard();
						}
					} else {
						m_cardToPlay = getLowestCard();
					}
				} else {
					// Here the partner neither won nor drew, so this seat must beat the adversary
					// itself, using the cheapest winning card.
					if (canIWin()) {
						m_cardToPlay = getLowestCardThatWins();
					} else if (canIDraw()) {
						// Truco is pressed when a manilha can still win and a high card can draw;
						// with one of the two it becomes a 40% roll, and otherwise the lowest card
						// is given up.
						if (oneHighAndManilhaCardThatDoesNotDraw()) {
							if (canIAskForTruco()) {
								AskForTruco();
							} else {
								m_cardToPlay = getDrawCard();
							}
						} else if (oneHighOrManilhaCardThatDoesNotDraw()) {
							if (canIAskForTruco() && shouldIAskForTruco(40)) {
								AskForTruco();
							} else {
								m_cardToPlay = getDrawCard();
							}
						} else {
							m_cardToPlay = getLowestCard();
						}
					} else {
						if (canIAskForTruco() && shouldIAskForTruco(15)) {
							AskForTruco();
						} else {
							m_cardToPlay = getLowestCard();
						}
					}
				}
			} else {
				// Adversaries still play after this seat, so a weak partner win is backed with the
				// lowest high card only when two high cards are held.
				if (didMyPartnerWin()) {
					if (didMyPartnerPlayHighOrManilhaCard()) {
						m_cardToPlay = getLowestCard();
					} else {
						if (twoHighCards()) {
							if (canIAskForTruco() && shouldIAskForTruco(15)) {
								AskForTruco();
							} else {
								m_cardToPlay = getLowestHighCard();
							}
						} else {
							m_cardToPlay = getLowestCard();
						}
					}
				} else {
					if (canIDraw()) {
						if (oneManilhaCard()) {
							if (doIHaveOneCardOfHighestCouple()) {
								if (canIAskForTruco()) {
									AskForTruco();
								} else {
									m_cardToPlay = getDrawCard();
								}
							} else {
								if (canIAskForTruco() && shouldIAskForTruco(35)) {
									AskForTruco();
								} else {
									m_cardToPlay = getDrawCard();
								}
							}
						} else if (canIWin()) {
							m_cardToPlay = getLowestCardThatWins();
						} else {
							m_cardToPlay = getLowestCard();
						}
					} else if (canIWin()) {
						m_cardToPlay = getHighestCard();
					} else {
						m_cardToPlay = getLowestCard();
					}
				}
			}
		} else // my partner has not played yet
		{
			// The partner has not played; if an adversary has, the cheapest non-manilha winner is
			// preferred, and the clubs or hearts manilha is held back in favour of the lowest
			// card.
			if (adversaryAlreadyPlayed()) {
				if (canIWin()) {
					if (doIHaveAnyCardThatIsNotManilhaThatWins()) {
						m_cardToPlay = getLowestCardThatWins();
					} else if (doIHaveOneCardOfHighestCouple()) {
						m_cardToPlay = getLowestCard();
					} else {
						m_cardToPlay = getLowestCardThatWins();
					}
				} else {
					m_cardToPlay = getLowestCard();
				}
			} else {
				// adversary has not played yet

				if (twoLowCards()) {
					if (oneHighCard()) {
						m_cardToPlay = getHighestCard();
					} else {
						m_cardToPlay = getLowestCard();
					}
				} else if (twoMediumCards()) {
					if (oneHighCard()) {
						m_cardToPlay = getHighestCard();
					} else {
						m_cardToPlay = getLowestCard();
					}
				} else if (twoHighCards()) {
					if (oneManilhaCard()) {
						if (doIHaveOneCardOfHighestCouple()) {
							if (canIAskForTruco() && shouldIAskForTruco(35)) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCardWhichIsntManilha();
							}
						} else {
							if (canIAskForTruco() && shouldIAskForTruco(25)) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestManilha();
							}
						}
					} else {
						if (canIAskForTruco() && shouldIAskForTruco(10)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					}
				} else if (twoManilhaCards()) {
					if (canIAskForTruco() && shouldIAskForTruco(35)) {
						AskForTruco();
					} else {
						m_cardToPlay = getHighestManilhaWhichIsntClubs();
					}
				} else if (threeManilhaCards()) {
					if (canIAskForTruco()) {
						AskForTruco();
					} else {
						m_cardToPlay = getLowestManilha();
					}
				} else if (oneHighAndManilhaCard()) {
					if (canIAskForTruco() && shouldIAskForTruco(10)) {
						AskForTruco();
					} else {
						m_cardToPlay = getHighestCardWhichIsntManilha();
					}
				} else {
					m_cardToPlay = getLowestCard();
				}
			}

		}
	}

	/**
	 * Third-round play for four players; its hand tests use the one-card counts, since a single
	 * hand card is expected. Branches end in AskForTruco or in the highest remaining card.
	 */
	private void fourPlayersAIRoundThree() {
		if (amITheLastOneToPlayFromMyTeam()) {
			if (amITheLastOneToPlayOnTheRound()) {
				if (didMyPartnerWin()) {
					if (canIAskForTruco()) {
						AskForTruco();
					} else {
						m_cardToPlay = getHighestCard();
					}
				} else if (canIWin()) {
					if (canIAskForTruco()) {
						AskForTruco();
					} else {
						m_cardToPlay = getHighestCard();
					}
				} else {
					// Losing the round: unless the clubs manilha is already on the table, truco is
					// asked outright when the first round was won and a draw is possible;
					// otherwise a 30% roll decides.
					if (adversaryHasNotPlayedClubManilha()) {
						if (didIWinTheFirstRound()) {
							if (canIDraw()) {
								if (canIAskForTruco()) {
									AskForTruco();
								} else {
									m_cardToPlay = getHighestCard();
								}
							} else {
								if (canIAskForTruco() && shouldIAskForTruco(30)) {
									AskForTruco();
								} else {
									m_cardToPlay = getHighestCard();
								}
							}
						} else {
							if (canIAskForTruco() && shouldIAskForTruco(30)) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						}
					} else {
						// The clubs manilha cannot be beaten, so the card goes face down.
						m_cardToPlay = getHighestCard();
						m_playHidden = true;
					}
				}
			} else {
				if (didMyPartnerWin()) {
					if (didMyPartnerPlayHighOrManilhaCard()) {
						if (canIAskForTruco() && shouldIAskForTruco(80)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					} else {
						if (oneHighCard()) {
							if (canIAskForTruco() && shouldIAskForTruco(80)) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						} else if (oneManilhaCard()) {
							if (canIAskForTruco()) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						} else {
							if (canIAskForTruco() && shouldIAskForTruco(30)) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						}
					}
				} else {
					if (canIWin()) {
						if (didIWinTheFirstRound()) {
							if (canIAskForTruco() && shouldIAskForTruco(70)) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						} else {
							if (oneHighCard()) {
								if (canIAskForTruco() && shouldIAskForTruco(80)) {
									AskForTruco();
								} else {
									m_cardToPlay = getHighestCard();
								}
							} else if (oneManilhaCard()) {
								if (canIAskForTruco()) {
									AskForTruco();
								} else {
									m_cardToPlay = getHighestCard();
								}
							} else {
								if (canIAskForTruco() && shouldIAskForTruco(30)) {
									AskForTruco();
								} else {
									m_cardToPlay = getHighestCard();
								}
							}
						}
					} else {
						if (didIWinTheFirstRound()) {
							if (canIDraw()) {
								if (canIAskForTruco() && shouldIAskForTruco(70)) {
									AskForTruco();
								} else {
									m_cardToPlay = getHighestCard();
								}
							} else {
								if (canIAskForTruco() && shouldIAskForTruco(30)) {
									AskForTruco();
								} else {
									m_cardToPlay = getHighestCard();
								}
							}
						} else {
							if (canIAskForTruco() && shouldIAskForTruco(30)) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						}

					}

				}
			}
		} else {
			// Partner still to play after an adversary has: low and medium cards are simply
			// played, and a high card asks truco with 60% after winning the first round, 40%
			// otherwise.
			if (adversaryAlreadyPlayed()) {
				if (oneLowCard()) {
					m_cardToPlay = getHighestCard();
				} else if (oneMediumCard()) {
					m_cardToPlay = getHighestCard();
				} else if (oneHighCard()) {
					if (didIWinTheFirstRound()) {
						if (canIAskForTruco() && shouldIAskForTruco(60)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					} else {
						if (canIAskForTruco() && shouldIAskForTruco(40)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					}
				} else {
					if (canIAskForTruco()) {
						AskForTruco();
					} else {
						m_cardToPlay = getHighestCard();
					}
				}
			} else {
				// Leading with neither teammate having played yet.
				if (canIWin()) {
					if (oneHighCard()) {
						if (canIAskForTruco() && shouldIAskForTruco(60)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					} else if (oneManilhaCard()) {
						if (canIAskForTruco()) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					} else {
						m_cardToPlay = getHighestCard();
					}
				} else {
					if (didIWinTheFirstRound()) {
						if (canIDraw()) {
							if (canIAskForTruco() && shouldIAskForTruco(70)) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						} else {
							m_cardToPlay = getHighestCard();
						}
					} else {
						m_cardToPlay = getHighestCard();
					}
				}
			}
		}
	}

	/**
	 * Second-round play for four players. Besides the card and truco choices it sets m_playHidden,
	 * and it clears it again when the partner already hid his card. changeHiddenPlayer is always
	 * true here.
	 */
	private void fourPlayersAIRoundTwo() {
		boolean changeHiddenPlayer = true;

		if (amITheLastOneToPlayFromMyTeam()) {
			if (amITheLastOneToPlayOnTheRound()) {
				// Partner wins and this seat is last: after winning round one the hand is decided,
				// so truco is asked or the lowest card is played face down.
				if (didMyPartnerWin()) {
					if (didIWinTheFirstRound()) {
						if (canIAskForTruco()) {
							AskForTruco();
						} else {
							m_cardToPlay = getLowestCard();
							m_playHidden = true;
						}
					} else if (firstRoundDraw()) {
						if (canIAskForTruco()) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					} else {
						if (oneManilhaCard()) {
							if (canIAskForTruco()) {
								AskForTruco();
							} else {
								m_cardToPlay = getLowestCard();
							}
						} else if (oneHighCard()) {
							if (canIAskForTruco() && shouldIAskForTruco(70)) {
								AskForTruco();
							} else {
								m_cardToPlay = getLowestCard();
							}
						} else {
							if (canIAskForTruco() && shouldIAskForTruco(30)) {
								AskForTruco();
							} else {
								m_cardToPlay = getLowestCard();
							}
						}
					}
				} else if (firstRoundDraw()) {
					if (canIWin()) {
						if (oneManilhaCard()) {
							if (canIAskForTruco()) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						} else {
							if (canIAskForTruco() && shouldIAskForTruco(70)) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						}
					} else if (canIDraw()) {
						if (canIAskForTruco()) {
							AskForTruco();
						} else {
							m_cardToPlay = getDrawCard();
						}
					} else {
						m_cardToPlay = getHighestCard();
					}
				} else {
					if (canIWin()) {
						if (didIWinTheFirstRound()) {
							if (canIAskForTruco()) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						} else {
							m_cardToPlay = getLowestCardThatWins();
						}
					} else if (adversaryHasNotPlayedClubManilha()) {
						if (canIAskForTruco() && shouldIAskForTruco(40)) {
							AskForTruco();
						} else {
							m_cardToPlay = getLowestCard();
							if (!didMyPartnerHideHisCard()) {
								m_playHidden = canIAskForTruco();
							}
						}
					} else {
						m_cardToPlay = getLowestCard();
						if (!didMyPartnerHideHisCard()) {
							m_playHidden = canIAskForTruco();
						}
					}
				}
			} else // others still have to play this round
			{
				// Others still play after this seat. A strong partner win is left alone by playing
				// low and hidden; a weak one is covered with a higher plain card.
				if (didMyPartnerWin()) {
					if (didMyPartnerPlayHighOrManilhaCard()) {
						if (oneManilhaCard()) {
							if (canIAskForTruco()) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						} else {
							m_cardToPlay = getLowestCard();
							m_playHidden = changeHiddenPlayer;
							if (didMyPartnerHideHisCard()) {
								m_playHidden = false;
							}
						}
					} else if (doIHaveHigherCardThanMyPartnerWhichIsNotManilha()) {
						if (canIAskForTruco() && shouldIAskForTruco(75)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCardWhichIsntManilha();
						}
					} else {
						m_cardToPlay = getLowestCard();
						m_playHidden = changeHiddenPlayer;
						if (didMyPartnerHideHisCard()) {
							m_playHidden = false;
						}
					}
				} else if (canIWin()) {
					if (didIWinTheFirstRound()) {
						if (canIAskForTruco() && shouldIAskForTruco(90)) {
							AskForTruco();
						} else {
							m_cardToPlay = getLowestCardThatWins();
						}
					} else {
						m_cardToPlay = getLowestCardThatWins();
					}
				} else if (firstRoundDraw()) {
					if (canIDraw()) {
						if (canIAskForTruco() && shouldIAskForTruco(70)) {
							AskForTruco();
						} else {
							m_cardToPlay = getDrawCard();
						}
					} else {
						m_cardToPlay = getLowestCard();
						m_playHidden = changeHiddenPlayer;
						if (didMyPartnerHideHisCard()) {
							m_playHidden = false;
						}
					}
				} else {
					m_cardToPlay = getLowestCard();
					m_playHidden = changeHiddenPlayer;
					if (didMyPartnerHideHisCard()) {
						m_playHidden = false;
					}
				}
			}
		} else // my partner has not played yet this round
		{
			// Partner not yet played: after an adversary card, winning after a first-round win
			// uses the cheapest plain winner (no ace, high or manilha), else the highest card;
			// losing plays the lowest card face down.
			if (adversaryAlreadyPlayed()) {
				if (canIWin()) {
					if (didIWinTheFirstRound()) {
						m_cardToPlay = getLowestCardThatIsNotHighManilhaOrAceThatWinsElseGetLowestCard();
					} else {
						m_cardToPlay = getHighestCard();
					}
				} else {
					m_cardToPlay = getLowestCard();
					m_playHidden = true;
				}
			} else {
				// Leading the round; several branches play the lowest card hidden when round one
				// is already won and truco is still possible.
				if (twoLowCards()) {
					if (didIWinTheFirstRound()) {
						m_cardToPlay = getLowestCard();
						m_playHidden = canIAskForTruco();
					} else {
						m_cardToPlay = getHighestCard();
					}
				} else if (twoMediumCards()) {
					if (didIWinTheFirstRound()) {
						m_cardToPlay = getHighestCardBelowAce();
					} else {
						m_cardToPlay = getHighestCard();
					}
				} else if (twoHighCards()) {
					if (didIWinTheFirstRound()) {
						if (canIAskForTruco() && shouldIAskForTruco(50)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					} else {
						m_cardToPlay = getHighestCard();
					}
				} else if (twoManilhaCards()) {
					if (didIWinTheFirstRound()) {
						if (canIAskForTruco() && shouldIAskForTruco(85)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCardWhichIsntClubManilha();
						}
					} else {
						if (canIAskForTruco() && shouldIAskForTruco(70)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestManilha();
						}
					}
				} else if (oneHighAndManilhaCard()) {
					if (didIWinTheFirstRound()) {
						if (canIAskForTruco() && shouldIAskForTruco(60)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCardWhichIsntManilha();
						}
					} else {
						m_cardToPlay = getHighestCard();
					}
				} else if (oneManilhaCard()) {
					if (didIWinTheFirstRound()) {
						if (canIAskForTruco() && shouldIAskForTruco(65)) {
							AskForTruco();
						} else {

							m_cardToPlay = getLowestCard();
							m_playHidden = canIAskForTruco();
						}
					} else {
						m_cardToPlay = getHighestManilha();
					}
				} else {
					if (didIWinTheFirstRound()) {
						m_cardToPlay = getLowestCard();
						m_playHidden = canIAskForTruco();
					} else {
						m_cardToPlay = getHighestCard();
					}
				}
			}
		}

	}

	/**
	 * Decides mão de onze from six cards: this seat's three slots and the partner's three, read
	 * without availability checks, so it expects full hands. Rules are tried in order and the
	 * first match writes 1 or 2 to SharedTypes.maoOnzeDecision. Example: manilha, high, two medium
	 * and two low give nManilha 1 and nHigh 1, which match the fifth rule and write 1. Cards above
	 * HIGH_CARDS count in no band.
	 */
	public void fourPlayersMaoOnze(BluetoothPlayerController yourPartner) {
		int nManilha = 0;
		int nHigh = 0;
		int nMedium = 0;
		int nLow = 0;
		Card myCard;
		Card partnerCard;

		for (int i = 0; i < 3; i++) {
			myCard = getCardViews()[i].getModelCard();
			partnerCard = yourPartner.getCardViews()[i].getModelCard();

			if (checkIfCardIsManilha(myCard)) {
				nManilha++;
			} else if (checkIfCardIsHigh(myCard)) {
				nHigh++;
			} else if (checkIfCardIsMedium(myCard)) {
				nMedium++;
			} else if (checkIfCardIsLow(myCard)) {
				nLow++;
			}

			if (checkIfCardIsManilha(partnerCard)) {
				nManilha++;
			} else if (checkIfCardIsHigh(partnerCard)) {
				nHigh++;
			} else if (checkIfCardIsMedium(partnerCard)) {
				nMedium++;
			} else if (checkIfCardIsLow(partnerCard)) {
				nLow++;
			}

		}

		if (nManilha >= 3) {
			SharedTypes.maoOnzeDecision.set(1);
		} else if ((nManilha >= 2) && (nHigh >= 1)) {
			SharedTypes.maoOnzeDecision.set(1);
		} else if ((nManilha >= 2) && (nMedium >= 1)) {
			SharedTypes.maoOnzeDecision.set(1);
		} else if ((nManilha >= 2) && (nLow >= 1)) {
			SharedTypes.maoOnzeDecision.set(1);
		} else if ((nManilha >= 1) && (nHigh >= 1)) {
			SharedTypes.maoOnzeDecision.set(1);
		} else if (nHigh >= 3) {
			SharedTypes.maoOnzeDecision.set(1);
		} else if ((nHigh >= 2) && (nMedium >= 1)) {
			// Two high cards and a medium accept on a 70% roll; a failed roll sets m_Quit and
			// writes 2.
			if (shouldIAskForTruco(70)) {
				SharedTypes.maoOnzeDecision.set(1);
			} else {
				m_Quit = true;
				SharedTypes.maoOnzeDecision.set(2);
			}
		} else if (nHigh >= 2) {
			if (shouldIAskForTruco(30)) {
				SharedTypes.maoOnzeDecision.set(1);
			} else {
				m_Quit = true;
				SharedTypes.maoOnzeDecision.set(2);
			}
		} else if (nMedium >= 5) {
			SharedTypes.maoOnzeDecision.set(1);
		} else if ((nMedium >= 4) && (nLow >= 2)) {
			SharedTypes.maoOnzeDecision.set(2);
		} else if (((nMedium >= 4) && ((nHigh >= 2) || (nManilha >= 2)))) {
			SharedTypes.maoOnzeDecision.set(1);
		} else {
			m_Quit = true;
			SharedTypes.maoOnzeDecision.set(2);
		}

	}

	/**
	 * Answers a truco in round one. 0 is kept unless a roll fails: strong hands then fall to 1,
	 * weaker ones to 2. Example: two low cards plus a high or manilha keep 0 on a 60% roll and
	 * return 2 on the other 40%. Two or more manilhas always return 1.
	 */
	public int fourPlayersTrucoRoundOne() {
		int i = 0;

		if (twoLowCards()) {
			if (oneHighOrManilhaCard()) {
				if (!shouldIAskForTruco(60)) {
					i = 2;
				}
			} else {
				if (!shouldIAskForTruco(20)) {
					i = 2;
				}
			}

		} else if (twoMediumCards()) {
			if (oneLowCard()) {
				if (!shouldIAskForTruco(60)) {
					i = 2;
				}
			} else if (oneHighOrManilhaCard()) {
				if (!shouldIAskForTruco(70)) {
					i = 2;
				}
			} else {
				if (!shouldIAskForTruco(65)) {
					i = 2;
				}
			}
		} else if (twoHighCards()) {
			if (oneHighOrManilhaCard()) {
				if (!shouldIAskForTruco(70)) {
					i = 1;
				}
			} else {
				if (!shouldIAskForTruco(75)) {
					i = 2;
				}
			}
		} else if (twoManilhaCards()) {
			i = 1;
		} else if (oneHighAndManilhaCard()) {
			if (!shouldIAskForTruco(60)) {
				i = 1;
			}
		} else if (oneManilhaCard()) {
			if (!shouldIAskForTruco(50)) {
				i = 2;
			}
		} else {
			if (!shouldIAskForTruco(15)) {
				i = 2;
			}
		}

		return i;
	}

	/**
	 * Answers a truco in round three. A first-round win adds 25 points to the keep-0 chance for
	 * low and medium cards and takes 25 off for a high card, so a medium card keeps 0 with 80% and
	 * a high card keeps it with 45%.
	 */
	public int fourPlayersTrucoRoundThree() {
		int i = 0;
		boolean previouslyCardWasPlayed = false;

		// Slot 3 counts as a played card only while it holds a card whose visibility is not 4.
		if ((getCardViews()[3].getModelCard() != null) && (getCardViews()[3].getVisibility() != 4)) {
			previouslyCardWasPlayed = true;
		} else {
			previouslyCardWasPlayed = false;
		}

		// A visible clubs manilha already played keeps the answer at 0
		if (previouslyCardWasPlayed && checkIfCardIsManilha(getCardViews()[3].getModelCard()) && (getCardViews()[3].getModelCard().getSuit().ordinal() == Card.Suit.CLUB.ordinal())) {
			return i;
		}

		// Returns 2 when the partner has played and is losing, an adversary still plays after this
		// seat, and this seat cannot win.
		if ((amITheLastOneToPlayFromMyTeam()) && !amITheLastOneToPlayOnTheRound() && !didMyPartnerWin() && !canIWin()) {
			i = 2;
		} else {

			int winFactor = 0;

			if (didIWinTheFirstRound()) {
				winFactor = 25;
			}

			// Without a win, or a draw backed by a first-round win, the answer is 2 before the
			// card bands are looked at.
			if (!canIWin() && !(didIWinTheFirstRound() && canIDraw())) {
				i = 2;
			} else if (oneLowCard()) {
				if (!shouldIAskForTruco(30 + winFactor)) {
					i = 2;
				}
			} else if (oneMediumCard()) {
				if (!shouldIAskForTruco(55 + winFactor)) {
					i = 2;
				}
			} else if (oneHighCard()) {
				if (!shouldIAskForTruco(70 - winFactor)) {
					i = 1;
				}
			} else {
				i = 1;
			}
		}

		return i;
	}

	/**
	 * Answers a truco in round two with the pair-based bands of round one. A first-round win moves
	 * each threshold by 25 points, up for 0 on weak pairs and down for high or manilha pairs, so a
	 * high-plus-manilha hand keeps 0 with 60% instead of 85%.
	 */
	public int fourPlayersTrucoRoundTwo() {
		int i = 0;
		boolean previouslyCardWasPlayed = false;

		if ((getCardViews()[3].getModelCard() != null) && (getCardViews()[3].getVisibility() != 4)) {
			previouslyCardWasPlayed = true;
		} else {
			previouslyCardWasPlayed = false;
		}

		// A visible clubs manilha after winning the first round keeps the answer at 0
		if (previouslyCardWasPlayed && didIWinTheFirstRound() && checkIfCardIsManilha(getCardViews()[3].getModelCard()) && (getCardViews()[3].getModelCard().getSuit().ordinal() == Card.Suit.CLUB.ordinal())) {
			return i;
		}

		int winFactor = 0;

		if (didIWinTheFirstRound()) {
			winFactor = 25;
		}

		// Returns 2 when the partner has played and is losing, others still play after this seat,
		// the first round was lost and no card wins.
		if ((amITheLastOneToPlayFromMyTeam()) && !amITheLastOneToPlayOnTheRound() && !didMyPartnerWin() && !didIWinTheFirstRound()
			&& !canIWin()) {
			i = 2;
		} else {
			if (twoLowCards()) {
				if (!shouldIAskForTruco(30)) {
					i = 2;
				}
			} else if (twoMediumCards()) {
				if (!shouldIAskForTruco(55 + winFactor)) {
					i = 2;
				}
			} else if (twoHighCards()) {
				if (!shouldIAskForTruco(70 - winFactor)) {
					i = 1;
				}
			} else if (twoManilhaCards()) {
				i = 1;
			} else if (oneHighAndManilhaCard()) {
				if (!shouldIAskForTruco(85 - winFactor)) {
					i = 1;
				}
			} else if (oneManilhaCard()) {
				if (!shouldIAskForTruco(60 + winFactor)) {
					i = 2;
				}
			} else if (oneHighCard()) {
				if (!shouldIAskForTruco(50 + winFactor)) {
					i = 2;
				}
			} else {
				if (!shouldIAskForTruco(15 + winFactor)) {
					i = 2;
				}
			}
		}

		return i;
	}

	/**
	 * With two players seat 0 is the only adversary. With four, it returns whichever opposing
	 * slot-3 card exists, or the higher of the two under checkIfOneCardIsHigherThanTheOther; on
	 * equal rank the first seat's card is kept. Null means no adversary has played, and positions
	 * outside 1-3 also give null.
	 */
	private Card getAdversaryHighestCard() {
		Card adversaryHighestCard = null;
		Card otherAdversaryCard;

		if (SharedTypes.numberOfPlayers.get() == 2) {
			adversaryHighestCard = m_players[0].getCardViews()[3].getModelCard();
		} else {
			switch (m_ArrayPos) {
				case 1:
				case 3:
					adversaryHighestCard = m_players[0].getCardViews()[3].getModelCard();
					if (adversaryHighestCard == null) {
						adversaryHighestCard = m_players[2].getCardViews()[3].getModelCard();
					} else {
						otherAdversaryCard = m_players[2].getCardViews()[3].getModelCard();
						if (otherAdversaryCard != null) {
							if (checkIfOneCardIsHigherThanTheOther(otherAdversaryCard, adversaryHighestCard)) {
								adversaryHighestCard = otherAdversaryCard;
							}
						}
					}
					break;
				case 2:
					adversaryHighestCard = m_players[1].getCardViews()[3].getModelCard();
					if (adversaryHighestCard == null) {
						adversaryHighestCard = m_players[3].getCardViews()[3].getModelCard();
					} else {
						otherAdversaryCard = m_players[3].getCardViews()[3].getModelCard();
						if (otherAdversaryCard != null) {
							if (checkIfOneCardIsHigherThanTheOther(otherAdversaryCard, adversaryHighestCard)) {
								adversaryHighestCard = otherAdversaryCard;
							}
						}
					}
					break;
			}
		}

		return adversaryHighestCard;
	}

	public String getBTAddress() {
		return mAddress;
	}

	/**
	 * Returns the first available slot that ties the best adversary card; with no tie, or no
	 * adversary card, it falls back to the highest card.
	 */
	private int getDrawCard() {
		int i = 0;
		Card adversaryHighestCard = getAdversaryHighestCard();
		Card myCard;

		if (adversaryHighestCard != null) {
			for (i = 0; i < 3; i++) {
				if (cardAvailable(i)) {
					myCard = getCardViews()[i].getModelCard();
					if (checkIfOneCardIsEqualToTheOther(myCard, adversaryHighestCard)) {
						return i;
					}
				}
			}

		}
		i = getHighestCard();

		return i;

	}

	/**
	 * Prefers a tying card that is neither manilha nor high, then any tying card, and finally the
	 * lowest card, so a draw costs as little as possible.
	 */
	private int getDrawCardThatIsntHighOrManilhaCard() {
		int i = 0;
		Card adversaryHighestCard = getAdversaryHighestCard();
		Card myCard;

		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				myCard = getCardViews()[i].getModelCard();
				if (checkIfOneCardIsEqualToTheOther(myCard, adversaryHighestCard) && !checkIfCardIsManilha(myCard) && !checkIfCardIsHigh(myCard)) {
					return i;
				}
			}
		}

		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				myCard = getCardViews()[i].getModelCard();
				if (checkIfOneCardIsEqualToTheOther(myCard, adversaryHighestCard)) {
					return i;
				}
			}
		}

		i = getLowestCard();
		return i;
	}

	/**
	 * Starts from the first available slot (slot 0 when none is available) and keeps a later card
	 * only if it is strictly higher: a manilha beats a plain card, manilhas compare by suit
	 * ordinal, plain cards by value ordinal. Equal cards keep the earlier slot.
	 */
	private int getHighestCard() {
		int i = 0;
		Card cardToCheck;
		Card highestCard;
		int highestCardNumber = 0;

		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				highestCardNumber = i;
				break;
			}
		}

		highestCard = getCardViews()[highestCardNumber].getModelCard();
		for (i = highestCardNumber + 1; i < 3; i++) {
			if (cardAvailable(i)) {
				cardToCheck = getCardViews()[i].getModelCard();

				if (checkIfCardIsManilha(highestCard)) {
					if (checkIfCardIsManilha(cardToCheck)) {
						if (cardToCheck.getSuit().ordinal() > highestCard.getSuit().ordinal()) {
							highestCard = cardToCheck;
							highestCardNumber = i;
						}
					}
				} else {
					if (checkIfCardIsManilha(cardToCheck)) {
						highestCard = cardToCheck;
						highestCardNumber = i;
					} else {
						if (cardToCheck.getValue().ordinal() > highestCard.getValue().ordinal()) {
							highestCard = cardToCheck;
							highestCardNumber = i;
						}
					}
				}
			}
		}

		return highestCardNumber;
	}

	/**
	 * The reference ace is built with the clubs suit only for comparison. Later cards must beat
	 * the current pick and be lower than that ace, so the start card is kept even if it is above
	 * the ace. When the ace is the manilha, every plain card counts as lower.
	 */
	private int getHighestCardBelowAce() {
		int i = 0;
		Card highestCard;
		int highestCardNumber = 0;
		Card myCard;

		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				highestCardNumber = i;
				break;
			}
		}
		highestCard = getCardViews()[highestCardNumber].getModelCard();

		Card aceCard = new Card(Card.Suit.CLUB, Card.CardValue.ACE);
		for (i = highestCardNumber + 1; i < 3; i++) {
			if (cardAvailable(i)) {
				myCard = getCardViews()[i].getModelCard();
				if (checkIfOneCardIsHigherThanTheOther(myCard, highestCard) && checkIfOneCardIsLowerThanTheOther(myCard, aceCard)) {
					highestCardNumber = i;
					highestCard = myCard;
				}
			}
		}
		return highestCardNumber;
	}

	/**
	 * Starts at the first available card that is not the clubs manilha, so at least one such card
	 * must be in the hand; callers reach it with two or more manilhas. Later manilhas replace the
	 * pick only when not clubs and strictly higher.
	 */
	private int getHighestCardWhichIsntClubManilha() {
		int i = 0;
		Card cardToCheck;
		Card highestCard;
		int highestCardNumber = -1;

		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				if (!checkIfCardIsManilha(i)) {
					highestCardNumber = i;
					break;
				} else {
					// a manilha counts only when it isn't clubs
					if (getCardViews()[i].getModelCard().getSuit().ordinal() != Card.Suit.CLUB.ordinal()) {
						highestCardNumber = i;
						break;

					}
				}

			}
		}

		highestCard = getCardViews()[highestCardNumber].getModelCard();

		for (i = highestCardNumber + 1; i < 3; i++) {
			if (cardAvailable(i)) {
				cardToCheck = getCardViews()[i].getModelCard();
				if (checkIfCardIsManilha(cardToCheck)) {
					if ((cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal()) && (checkIfOneCardIsHigherThanTheOther(cardToCheck, highestCard))) {
						highestCard = cardToCheck;
						highestCardNumber = i;
						continue;
					}
				} else {
					if (cardToCheck.getValue().ordinal() > highestCard.getValue().ordinal()) {
						highestCard = cardToCheck;
						highestCardNumber = i;
					}
				}
			}
		}

		return highestCardNumber;

	}

	/**
	 * Finds the best card outside the clubs-hearts manilha couple. The first loop records couple
	 * manilha slots and stops at the first available card outside the couple. If none stops it,
	 * the hearts slot is returned, or the clubs slot when hearts is absent. Otherwise the rescan
	 * below picks the highest non-couple card.
	 */
	private int getHighestCardWhichIsntInHighestCouple() {
		int i = 0;
		Card cardToCheck;
		Card highestCard = null;
		int highestCardNumber = -1;
		int initCardNumber;

		int heartsCardNumber = -1;
		int clubsCardNumber = -1;
		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				highestCard = getCardViews()[i].getModelCard();
				highestCardNumber = i;
				if ((checkIfCardIsManilha(highestCard))
					&& ((highestCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) || (highestCard.getSuit().ordinal() == Card.Suit.HEART.ordinal()))) {
					if (highestCard.getSuit().ordinal() == Card.Suit.HEART.ordinal()) {
						heartsCardNumber = highestCardNumber;
					} else {
						clubsCardNumber = highestCardNumber;
					}
				} else {
					break;
				}
			}
		}

		if ((checkIfCardIsManilha(highestCard))
			&& ((highestCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) || (highestCard.getSuit().ordinal() == Card.Suit.HEART.ordinal()))) {
			if (heartsCardNumber == -1) {
				heartsCardNumber = clubsCardNumber;
			}

		} else {
			initCardNumber = highestCardNumber;
			for (i = 0; i < 3; i++) {
				// The rescan covers every slot but the stopping card, and couple manilhas are
				// skipped.
				if (i == initCardNumber) {
					continue;
				}
				if (cardAvailable(i)) {
					cardToCheck = getCardViews()[i].getModelCard();
					if (checkIfCardIsManilha(highestCard)) {
						if (checkIfCardIsManilha(cardToCheck)) {
							if ((cardToCheck.getSuit().ordinal() != Card.Suit.HEART.ordinal()) && (cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal())
								&& (cardToCheck.getSuit().ordinal() > highestCard.getSuit().ordinal()))
							{
								if ((i != heartsCardNumber) && (i != clubsCardNumber)) {
									highestCard = cardToCheck;
									highestCardNumber = i;
									continue;

								}
							}
						}
					} else {
						if (checkIfCardIsManilha(cardToCheck)) {
							if ((cardToCheck.getSuit().ordinal() != Card.Suit.HEART.ordinal()) && (cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal())) {
								highestCard = cardToCheck;
								highestCardNumber = i;
							}
						} else {
							if (cardToCheck.getValue().ordinal() > highestCard.getValue().ordinal()) {
								highestCard = cardToCheck;
								highestCardNumber = i;
							}
						}
					}
				}
			}
			heartsCardNumber = highestCardNumber;
		}

		return heartsCardNumber;
	}

	/**
	 * Same scheme with the spades manilha added to the excluded set. The first loop stores the
	 * clubs slot in heartsCardNumber and the hearts slot in clubsCardNumber. When only these
	 * manilhas remain, it returns the spades slot, else the clubs slot, else the hearts slot.
	 */
	private int getHighestCardWhichIsntInHighestCoupleOrSpade() {
		int i = 0;
		Card cardToCheck;
		Card highestCard = null;
		int highestCardNumber = -1;
		int initCardNumber;

		int heartsCardNumber = -1;
		int clubsCardNumber = -1;
		int spadesCardNumber = -1;
		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				highestCard = getCardViews()[i].getModelCard();
				highestCardNumber = i;
				if ((checkIfCardIsManilha(highestCard))
					&& ((highestCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) || (highestCard.getSuit().ordinal() == Card.Suit.HEART.ordinal()) || (highestCard.getSuit().ordinal() == Card.Suit.SPADE
						.ordinal()))) {
					if (highestCard.getSuit().ordinal() == Card.Suit.SPADE.ordinal()) {
						spadesCardNumber = highestCardNumber;
					} else if (highestCard.getSuit().ordinal() != Card.Suit.HEART.ordinal()) {
						heartsCardNumber = highestCardNumber;
					} else {
						clubsCardNumber = highestCardNumber;
					}
				} else {
					break;
				}
			}
		}

		if ((checkIfCardIsManilha(highestCard))
			&& ((highestCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) || (highestCard.getSuit().ordinal() == Card.Suit.HEART.ordinal()) || (highestCard.getSuit().ordinal() == Card.Suit.SPADE.ordinal()))) {
			if (spadesCardNumber == -1) {
				if (heartsCardNumber != -1) {
					spadesCardNumber = heartsCardNumber;
				} else {
					spadesCardNumber = clubsCardNumber;
				}
			}

		} else {
			// Rescan over all slots except the stopping card; manilhas of the three excluded suits
			// never replace the pick.
			initCardNumber = highestCardNumber;
			for (i = 0; i < 3; i++) {
				if (i == initCardNumber) {
					continue;
				}
				if (cardAvailable(i)) {
					cardToCheck = getCardViews()[i].getModelCard();
					if (checkIfCardIsManilha(highestCard)) {
						if (checkIfCardIsManilha(cardToCheck)) {
							if ((cardToCheck.getSuit().ordinal() != Card.Suit.HEART.ordinal()) && (cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal())
								&& (cardToCheck.getSuit().ordinal() != Card.Suit.SPADE.ordinal()) && (cardToCheck.getSuit().ordinal() > highestCard.getSuit().ordinal()))
							{
								if ((i != heartsCardNumber) && (i != clubsCardNumber)) {
									highestCard = cardToCheck;
									highestCardNumber = i;
									continue;

								}
							}
						}
					} else {
						if (checkIfCardIsManilha(cardToCheck)) {
							if ((cardToCheck.getSuit().ordinal() != Card.Suit.HEART.ordinal()) && (cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal())
								&& (cardToCheck.getSuit().ordinal() != Card.Suit.SPADE.ordinal())) {
								highestCard = cardToCheck;
								highestCardNumber = i;
							}
						} else {
							if (cardToCheck.getValue().ordinal() > highestCard.getValue().ordinal()) {
								highestCard = cardToCheck;
								highestCardNumber = i;
							}
						}
					}
				}
			}
			spadesCardNumber = highestCardNumber;
		}

		return spadesCardNumber;
	}

	/**
	 * Starts at the first available plain card, or slot 0 when every available card is a manilha,
	 * and skips manilhas while comparing value ordinals.
	 */
	private int getHighestCardWhichIsntManilha() {
		int i = 0;
		Card cardToCheck;
		Card highestCard;
		int highestCardNumber = 0;

		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				if (!checkIfCardIsManilha(i)) {
					highestCardNumber = i;
					break;
				}
			}
		}

		highestCard = getCardViews()[highestCardNumber].getModelCard();

		for (i = highestCardNumber + 1; i < 3; i++) {
			if (cardAvailable(i)) {
				cardToCheck = getCardViews()[i].getModelCard();
				if (checkIfCardIsManilha(cardToCheck)) {
					continue;
				} else {
					if (cardToCheck.getValue().ordinal() > highestCard.getValue().ordinal()) {
						highestCard = cardToCheck;
						highestCardNumber = i;
					}
				}
			}
		}

		return highestCardNumber;
	}

	/**
	 * Starts at the first available slot; any manilha replaces a plain pick and higher-suit
	 * manilhas replace a manilha. Plain cards are never compared by value, so a hand without
	 * manilhas returns its first available slot.
	 */
	private int getHighestManilha() {
		int i = 0;
		Card cardToCheck;
		Card highestManilha;
		int highestManilhaNumber = 0;

		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				highestManilhaNumber = i;
				break;
			}
		}
		highestManilha = getCardViews()[highestManilhaNumber].getModelCard();
		for (i = highestManilhaNumber + 1; i < 3; i++) {
			if (cardAvailable(i)) {
				cardToCheck = getCardViews()[i].getModelCard();
				if (checkIfCardIsManilha(highestManilha)) {
					if (checkIfCardIsManilha(cardToCheck)) {
						if (cardToCheck.getSuit().ordinal() > highestManilha.getSuit().ordinal()) {
							highestManilha = cardToCheck;
							highestManilhaNumber = i;
						}
					}
				} else if (checkIfCardIsManilha(cardToCheck)) {
					highestManilha = cardToCheck;
					highestManilhaNumber = i;
				}

			}
		}

		return highestManilhaNumber;
	}

	/**
	 * Like getHighestManilha, but clubs manilhas are excluded both as the start and as
	 * replacements; with no other manilha the start stays at slot 0.
	 */
	private int getHighestManilhaWhichIsntClubs() {
		int i = 0;
		Card cardToCheck;
		Card highestManilha;
		int highestManilhaNumber = 0;

		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				if (checkIfCardIsManilha(i)) {
					if (getCardViews()[i].getModelCard().getSuit().ordinal() != Card.Suit.CLUB.ordinal()) {
						highestManilhaNumber = i;
						break;
					}
				}
			}
		}

		highestManilha = getCardViews()[highestManilhaNumber].getModelCard();
		for (i = highestManilhaNumber + 1; i < 3; i++) {
			if (cardAvailable(i)) {
				cardToCheck = getCardViews()[i].getModelCard();
				if (checkIfCardIsManilha(highestManilha)) {
					if (checkIfCardIsManilha(cardToCheck)) {
						if ((cardToCheck.getSuit().ordinal() > highestManilha.getSuit().ordinal()) && (cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal())) {
							highestManilha = cardToCheck;
							highestManilhaNumber = i;
						}
					}
				} else if (checkIfCardIsManilha(cardToCheck)) {
					if ((cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal())) {
						highestManilha = cardToCheck;
						highestManilhaNumber = i;
					}
				}

			}
		}

		return highestManilhaNumber;
	}

	/**
	 * Starts at the first available slot and moves to any later card that
	 * checkIfOneCardIsLowerThanTheOther ranks strictly lower; equal cards keep the earlier slot,
	 * and with no available card slot 0 is returned.
	 */
	private int getLowestCard() {
		int i = 0;
		Card myCard;
		Card lowestCard;
		int lowestCardNumber = 0;

		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				lowestCardNumber = i;
				break;
			}
		}

		lowestCard = getCardViews()[lowestCardNumber].getModelCard();
		for (i = lowestCardNumber + 1; i < 3; i++) {
			if (cardAvailable(i)) {
				myCard = getCardViews()[i].getModelCard();
				if (checkIfOneCardIsLowerThanTheOther(myCard, lowestCard)) {
					lowestCard = myCard;
					lowestCardNumber = i;
				}
			}
		}

		return lowestCardNumber;
	}

	/**
	 * Picks the lowest card that beats the best adversary card while being neither an ace, a high
	 * card nor a manilha. With no adversary card, or no card meeting all conditions, it returns
	 * getLowestCard.
	 */
	private int getLowestCardThatIsNotHighManilhaOrAceThatWinsElseGetLowestCard() {
		int i = 0;
		Card myCard;
		Card lowestCard = null;
		Card adversaryHighestCard = getAdversaryHighestCard();
		int lowestCardNumber = -1;
		int startPoint = 0;

		if (adversaryHighestCard == null) {
			return getLowestCard();
		}

		for (startPoint = 0; startPoint < 3; startPoint++) {
			if (cardAvailable(startPoint)) {
				lowestCard = getCardViews()[startPoint].getModelCard();
				lowestCardNumber = startPoint;
				if (checkIfOneCardIsHigherThanTheOther(lowestCard, adversaryHighestCard) && lowestCard.getValue().ordinal() != Card.CardValue.ACE.ordinal() && !checkIfCardIsHigh(lowestCard)
					&& !checkIfCardIsManilha(lowestCard)) {
					break;
				}
			}
		}

		if (startPoint == 3) {
			return getLowestCard();
		}

		// Unavailable slots are skipped, so every later card is compared.
		for (i = startPoint + 1; i < 3; i++) {
			if (cardAvailable(i)) {
				myCard = getCardViews()[i].getModelCard();
				if (checkIfOneCardIsLowerThanTheOther(myCard, lowestCard)) {
					if (checkIfOneCardIsHigherThanTheOther(myCard, adversaryHighestCard) && myCard.getValue().ordinal() != Card.CardValue.ACE.ordinal() && !checkIfCardIsHigh(myCard)
						&& !checkIfCardIsManilha(myCard)) {
						lowestCard = myCard;
						lowestCardNumber = i;
					}
				}
			}
		}

		return lowestCardNumber;
	}

	/**
	 * Starts at the first winning card and moves to lower cards that still win; the inner loop
	 * skips unavailable slots. Falls back to the lowest card.
	 */
	private int getLowestCardThatWins() {
		int i = 0;
		Card myCard;
		Card lowestCard;
		Card adversaryHighestCard = getAdversaryHighestCard();
		int lowestCardNumber = 0;
		int startPoint;

		// Example: adversary value ordinal 4 and hand ordinals 6, 5 and 2 (no manilhas). Slot 0
		// wins and starts the search, slot 1 is lower and still wins so it replaces it, slot 2
		// does not win; the result is slot 1.
		if (adversaryHighestCard != null) {
			for (startPoint = 0; startPoint < 3; startPoint++) {
				if (cardAvailable(startPoint)) {
					lowestCard = getCardViews()[startPoint].getModelCard();
					if (checkIfOneCardIsHigherThanTheOther(lowestCard, adversaryHighestCard)) {
						lowestCardNumber = startPoint;
						for (i = startPoint + 1; i < 3; i++) {
							if (cardAvailable(i)) {
								myCard = getCardViews()[i].getModelCard();
								if (checkIfOneCardIsLowerThanTheOther(myCard, lowestCard)) {
									if (checkIfOneCardIsHigherThanTheOther(myCard, adversaryHighestCard)) {
										lowestCard = myCard;
										lowestCardNumber = i;
									}
								}
							}
						}
						return lowestCardNumber;
					}
				}
			}
		}

		lowestCardNumber = getLowestCard();
		return lowestCardNumber;
	}

	/**
	 * Starts at the first available high card, or slot 0 when none exists, then moves to lower
	 * high cards only.
	 */
	private int getLowestHighCard() {
		int i = 0;
		Card myCard;
		Card lowestHighCard;
		int lowestHighCardNumber = 0;

		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				if (checkIfCardIsHigh(i)) {
					lowestHighCardNumber = i;
					break;
				}
			}
		}
		lowestHighCard = getCardViews()[lowestHighCardNumber].getModelCard();
		for (i = lowestHighCardNumber + 1; i < 3; i++) {
			if (cardAvailable(i)) {
				if (checkIfCardIsHigh(i)) {
					myCard = getCardViews()[i].getModelCard();
					if (checkIfOneCardIsLowerThanTheOther(myCard, lowestHighCard)) {
						lowestHighCard = myCard;
						lowestHighCardNumber = i;
					}
				}
			}
		}

		return lowestHighCardNumber;
	}

	/**
	 * Starts at the first available slot; any manilha replaces a plain pick and a lower-suit
	 * manilha replaces a manilha. Without manilhas the first available slot is returned.
	 */
	private int getLowestManilha() {
		int i = 0;
		Card cardToCheck;
		Card lowestManilha;
		int lowestManilhaNumber = 0;

		for (i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				lowestManilhaNumber = i;
				break;
			}
		}
		lowestManilha = getCardViews()[lowestManilhaNumber].getModelCard();
		for (i = lowestManilhaNumber + 1; i < 3; i++) {
			if (cardAvailable(i)) {
				cardToCheck = getCardViews()[i].getModelCard();
				if (checkIfCardIsManilha(lowestManilha)) {
					if (checkIfCardIsManilha(cardToCheck)) {
						if (cardToCheck.getSuit().ordinal() < lowestManilha.getSuit().ordinal()) {
							lowestManilha = cardToCheck;
							lowestManilhaNumber = i;
						}
					}
				} else if (checkIfCardIsManilha(cardToCheck)) {
					lowestManilha = cardToCheck;
					lowestManilhaNumber = i;
				}

			}
		}

		return lowestManilhaNumber;
	}

	// Waits for the remote answer: MAO_ONZE_ACCEPT accepts, MAO_ONZE_FLEE quits
	public int getMaoOnzeDecision() {
		BluetoothRing.BtMsgGame msgGame;
		BluetoothRing.BtMsg msgReceived;

		// Polls every 200 ms until stopThread is set; null messages, non-game messages and game
		// messages other than the three handled types are passed over.
		while (!SharedTypes.stopThread.get()) {
			msgReceived = SimpleBtConnectionHandler.getInstance().getMessageFromBTStack();
			if ((msgReceived != null) && (msgReceived.getType() == BluetoothRing.BtMsg.TYPE_GAMEMSG)) {
				msgGame = (BluetoothRing.BtMsgGame) msgReceived;

				// Type 7 marks a send error and stops the thread; the loop then ends and MAO_ONZE_FLEE is
				// returned.
				if (msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.ERROR) {
					SharedTypes.sendMessageError.compareAndSet(false, true);
					SharedTypes.stopThread.compareAndSet(false, true);
					break;
				} else {
					if (msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.MAO_ONZE_ACCEPT) {
						return AIGameController.MAO_ONZE_ACCEPT;

					} else if (msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.MAO_ONZE_FLEE) {
						return AIGameController.MAO_ONZE_FLEE;
					}
				}

			}
			// An interrupt only cuts the sleep short; the loop keeps running until stopThread or a
			// handled message ends it.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}

		return AIGameController.MAO_ONZE_FLEE;
	}

	/**
	 * Returns the partner's slot-3 card, which is null until the partner plays; positions 1-3 map
	 * to partners 3, 0 and 1.
	 */
	private Card getPartnerCard() {
		int partner = -1;

		switch (m_ArrayPos) {
			case 1:
				partner = 3;
				break;
			case 2:
				partner = 0;
				break;
			case 3:
				partner = 1;
				break;
		}
		return m_players[partner].getCardViews()[3].getModelCard();
	}

	public boolean getQuit() {
		return m_Quit;
	}

	@Override
	public int getTeam() {
		return m_team;
	}

	// Waits for the remote answer to a truco: TRUCO_RAISE, TRUCO_ACCEPT, or TRUCO_FLEE when the player quits
	public int getTrucoDecision() {
		BluetoothRing.BtMsgGame msgGame;
		BluetoothRing.BtMsg msgReceived;

		// Same polling and error handling as getMaoOnzeDecision. m_Quit is set only when a flee
		// message arrives; a stop or error also returns TRUCO_FLEE but leaves m_Quit unchanged.
		while (!SharedTypes.stopThread.get()) {
			msgReceived = SimpleBtConnectionHandler.getInstance().getMessageFromBTStack();
			if ((msgReceived != null) && (msgReceived.getType() == BluetoothRing.BtMsg.TYPE_GAMEMSG)) {
				msgGame = (BluetoothRing.BtMsgGame) msgReceived;

				if (msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.ERROR) {
					SharedTypes.sendMessageError.compareAndSet(false, true);
					SharedTypes.stopThread.compareAndSet(false, true);
					break;
				} else {
					if ((msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.TRUCO_RAISE)) {
						return TRUCO_RAISE;

					} else if (msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.TRUCO_ACCEPT) {
						return TRUCO_ACCEPT;

					} else if (msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.TRUCO_FLEE) {
						m_Quit = true;
						return TRUCO_FLEE;
					}
				}

			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}

		return TRUCO_FLEE;
	}

	// Rates the hand (played card included) for the current playing round
	public int getTrucoHandStatus()
	{
		int nManilha = 0;
		int nHigh = 0;
		int nMedium = 0;
		int nLow = 0;

		boolean cardPlayed;
		int j;

		// The played card in slot 3 is counted whenever it holds a card, so the rating covers the
		// whole hand dealt for the round, not only what remains.
		if (getCardViews()[3].getModelCard() != null) {
			cardPlayed = true;
		} else {
			cardPlayed = false;
		}

		if (cardPlayed) {
			if (checkIfCardIsManilha(3)) {
				nManilha++;
			} else if (checkIfCardIsHigh(3)) {
				nHigh++;
			} else if (checkIfCardIsMedium(3)) {
				nMedium++;
			} else {
				nLow++;
			}

		}

		// Unlike the strict band helpers, any card that is not manilha, high or medium is counted
		// as low here, including ordinals above HIGH_CARDS.
		for (j = 0; j < 3; j++) {
			if (cardAvailable(j)) {
				if (checkIfCardIsManilha(j)) {
					nManilha++;
				} else if (checkIfCardIsHigh(j)) {
					nHigh++;
				} else if (checkIfCardIsMedium(j)) {
					nMedium++;
				} else {
					nLow++;
				}
			}
		}
		// Rounds 1 and 2 rate by pairs of cards; round 3 rates by the single strongest kind.
		// Returns VERY_STRONG, then STRONG, MEDIUM, WEAK, with MEDIUM as the default.
		switch (SharedTypes.playingRoundNumber.get()) {
			case 1:
			case 2:
				if (nManilha >= 2) {
					return TRUCO_HAND_VERY_STRONG;
				} else if ((nHigh >= 2) || ((nHigh >= 1) && (nManilha >= 1))) {
					return TRUCO_HAND_STRONG;
				} else if ((nMedium >= 2) || ((nMedium >= 1) && (nHigh >= 1)) || (nManilha >= 1)) {
					return TRUCO_HAND_MEDIUM;
				} else if ((nLow >= 2) || ((nLow >= 1) && (nMedium >= 1))) {
					return TRUCO_HAND_WEAK;
				} else {
					return TRUCO_HAND_MEDIUM;
				}

			// Round three needs exactly one card of a kind. Example: a played high card plus a
			// remaining high card give nHigh 2 with no other counts, so every test fails and
			// MEDIUM is returned.
			case 3:
				if (nManilha == 1) {
					return TRUCO_HAND_VERY_STRONG;
				} else if (nHigh == 1) {
					return TRUCO_HAND_STRONG;
				} else if (nMedium == 1) {
					return TRUCO_HAND_MEDIUM;
				} else if (nLow == 1) {
					return TRUCO_HAND_WEAK;
				} else {
					return TRUCO_HAND_MEDIUM;
				}
			default:
				return TRUCO_HAND_MEDIUM;

		}
	}

	/**
	 * Requires at least one manilha and one high card among the available slots; a manilha is
	 * never also counted as high.
	 */
	private boolean oneHighAndManilhaCard() {
		boolean highCard = false;
		boolean manilhaCard = false;
		Card myCard;

		for (int i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				myCard = getCardViews()[i].getModelCard();
				if (checkIfCardIsManilha(myCard)) {
					manilhaCard = true;
				} else if (checkIfCardIsHigh(myCard)) {
					highCard = true;
				}
			}
		}

		return (highCard && manilhaCard);
	}

	/**
	 * Requires both a manilha that beats the best adversary card and a high card that ties it; it
	 * is reached after canIDraw, so an adversary card is present.
	 */
	private boolean oneHighAndManilhaCardThatDoesNotDraw() {
		boolean highCard = false;
		boolean manilhaCard = false;
		Card myCard;
		Card adversaryHighestCard = getAdversaryHighestCard();

		for (int i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				myCard = getCardViews()[i].getModelCard();
				if ((checkIfCardIsManilha(myCard)) && (checkIfOneCardIsHigherThanTheOther(myCard, adversaryHighestCard))) {
					manilhaCard = true;
				} else if ((checkIfCardIsHigh(myCard)) && (checkIfOneCardIsEqualToTheOther(myCard, adversaryHighestCard))) {
					highCard = true;
				}
			}
		}

		return (highCard && manilhaCard);
	}

	private boolean oneHighCard() {
		return checkNumberOfHighCards(1);
	}

	/**
	 * Repeats the high band check inline: a manilha, or a plain card with ordinal above
	 * MEDIUM_CARDS and at most HIGH_CARDS.
	 */
	private boolean oneHighOrManilhaCard() {
		Card myCard;

		boolean pass = false;
		for (int i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				myCard = getCardViews()[i].getModelCard();
				if (checkIfCardIsManilha(myCard)) {
					return true;
				} else {
					if (myCard.getValue().ordinal() > MEDIUM_CARDS) {
						if (myCard.getValue().ordinal() <= HIGH_CARDS) {
							return true;
						}
					}
				}
			}
		}

		return pass;
	}

	/**
	 * Same test as oneHighAndManilhaCardThatDoesNotDraw, but either kind is enough.
	 */
	private boolean oneHighOrManilhaCardThatDoesNotDraw() {
		boolean highCard = false;
		boolean manilhaCard = false;
		Card myCard;
		Card adversaryHighestCard = getAdversaryHighestCard();

		for (int i = 0; i < 3; i++) {
			if (cardAvailable(i)) {
				myCard = getCardViews()[i].getModelCard();
				if ((checkIfCardIsManilha(myCard)) && (checkIfOneCardIsHigherThanTheOther(myCard, adversaryHighestCard))) {
					manilhaCard = true;
				} else if ((checkIfCardIsHigh(myCard)) && (checkIfOneCardIsEqualToTheOther(myCard, adversaryHighestCard))) {
					highCard = true;
				}
			}
		}

		return (highCard || manilhaCard);
	}

	private boolean oneLowCard() {
		return checkNumberOfLowCards(1);
	}

	private boolean oneManilhaCard() {
		return checkNumberOfManilhas(1);

	}

	private boolean oneMediumCard() {
		return checkNumberOfMediumCards(1);
	}

	// Waits for the remote move: 7 error, 15 quit, 11 truco, 10 card as "suit|value|hidden"
	public void play() {
		// Cleared before waiting, so if no message picks a card, 4 remains and nothing is placed
		// on the table.
		m_cardToPlay = 4;
		m_playHidden = false;
		BluetoothRing.BtMsgGame msgGame;
		BluetoothRing.BtMsg msgReceived;

		while (!SharedTypes.stopThread.get()) {
			msgReceived = SimpleBtConnectionHandler.getInstance().getMessageFromBTStack();
			if ((msgReceived != null) && (msgReceived.getType() == BluetoothRing.BtMsg.TYPE_GAMEMSG)) {
				msgGame = (BluetoothRing.BtMsgGame) msgReceived;

				if (msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.ERROR) {
					SharedTypes.sendMessageError.compareAndSet(false, true);
					SharedTypes.stopThread.compareAndSet(false, true);
					break;
				} else {

					// A flee sets m_Quit, withdraws any truco request flagged for this turn and
					// marks the turn as played.
					if (msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.FLEE) {
						m_Quit = true;
						SharedTypes.playerHasAskedForTruco.compareAndSet(true, false);
						SharedTypes.playerHasQuit.compareAndSet(false, true);
						SharedTypes.playerHasPlayed.compareAndSet(false, true);
						break;
					} else if (msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.TRUCO_ASK) {
						SharedTypes.playerHasAskedForTruco.compareAndSet(false, true);
						SharedTypes.playerHasPlayed.compareAndSet(false, true);
						m_cardToPlay = 4;
						break;
					} else if (msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.PLAY_CARD) {
						// The payload is split on a literal pipe; the first two fields are suit
						// and value ordinals, matched against slots 0-2, and the third is 1 for a
						// hidden card. Example: "2|5|1" selects the slot holding suit 2, value 5,
						// face down.
						String[] card = msgGame.getMessage().split("\\|");
						int suit = Integer.parseInt(card[0]);
						int value = Integer.parseInt(card[1]);
						Card auxCard;

						for (int i = 0; i < 3; i++) {
							auxCard = getCardViews()[i].getModelCard();
							if ((auxCard.getSuit().ordinal() == suit) && (auxCard.getValue().ordinal() == value)) {
								m_cardToPlay = i;
								break;
							}
						}

						m_playHidden = (Integer.parseInt(card[2]) == 1);
						break;
					}
				}

			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}

		// A card is placed only when a slot was chosen and the player did not flee; a truco
		// request, an error or a stop leaves the table unchanged.
		if ((m_cardToPlay != 4) && !m_Quit) {
			playCard();
		}
		// The turn is marked as played on every way out of the loop, so the waiting game flow
		// moves on even after an error.
		SharedTypes.playerHasPlayed.compareAndSet(false, true);
	}

	/**
	 * The order matters: the hand slot is hidden (visibility 4, which cardAvailable then reports
	 * as gone), its card is copied to slot 3 with the hidden flag, and slot 3 is brought to front
	 * and shown. The animation is cleared first.
	 */
	private void playCard() {
		getCardViews()[m_cardToPlay].setAnimation(null);
		m_AIGameController.uiPlayerSetVisibility(mWhatPlayerAmI, m_cardToPlay, 4);
		m_AIGameController.uiPlayerSetCard(mWhatPlayerAmI, 3, getCardViews()[m_cardToPlay].getModelCard());
		m_AIGameController.uiPlayerSetHidden(mWhatPlayerAmI, 3, m_playHidden);
		m_AIGameController.uiPlayerBringToFront(mWhatPlayerAmI, 3);
		m_AIGameController.uiPlayerSetVisibility(mWhatPlayerAmI, 3, 0);
	}

	public void setArrayPos(int positionToSet) {
		// Position index read by every seat switch; only 1, 2 and 3 have cases there.
		m_ArrayPos = positionToSet;
	}

	public void setBTAddress(String btAddress) {
		mAddress = btAddress;
	}

	public void setCardVira(Card cardVira) {
		// Every manilha test compares against this card, so it must be set before any band or
		// ranking helper runs.
		m_cardVira = cardVira;
	}

	public void setFirstRoundDraw(boolean draw) {
		// Read by the round-two and round-three strategies to treat a drawn first round
		// separately.
		m_firstRoundDraw = draw;
	}

	@Override
	public void setName(String nameToSet) {
		name = nameToSet;
	}

	public void setPlayers(PlayerController[] playersToSet) {
		// Indexed by seat position; slot 3 of each entry is read as that seat's played card.
		m_players = playersToSet;
	}

	public void setQuit(boolean quit) {
		m_Quit = quit;
	}

	public void setStartTheRound(boolean did_I_Start_The_Playing_Round) {
		m_startThePlayingRound = did_I_Start_The_Playing_Round;
	}

	@Override
	public void setTeam(int teamToSet) {
		m_team = teamToSet;
	}

	public void setWonFirstRound(boolean win) {
		// Feeds didIWinTheFirstRound and the 25-point winFactor in the truco answers.
		m_wonFirstRound = win;
	}

	/**
	 * nextInt(100) + 1 gives 1 to 100, so the roll passes with exactly chance percent: 30 passes
	 * three times in ten, 0 never and 100 always. The same roll serves mão de onze and truco
	 * answers.
	 */
	private boolean shouldIAskForTruco(int chance) {
		boolean result = false;

		if ((m_random.nextInt(100) + 1) <= chance) {
			return true;
		}

		return result;

	}

	private boolean threeManilhaCards() {
		return checkNumberOfManilhas(3);
	}

	private boolean twoHighCards() {
		return checkNumberOfHighCards(2);
	}

	private boolean twoLowCards() {
		return checkNumberOfLowCards(2);
	}

	private boolean twoManilhaCards() {
		return checkNumberOfManilhas(2);
	}

	private boolean twoMediumCards() {
		return checkNumberOfMediumCards(2);
	}

	/**
	 * First-round play for two players, split by whether this seat leads (doIStartTheRound) or
	 * answers the single opponent's card.
	 */
	private void twoPlayersAIRoundOne() {
		if (doIStartTheRound()) {
			if (twoLowCards()) {
				if (canIAskForTruco() && shouldIAskForTruco(25)) {
					AskForTruco();
				} else {
					m_cardToPlay = getHighestCard();
				}

			} else if (twoMediumCards()) {

				if (doIHaveOneCardOfHighestCouple()) {
					// Two rolls in a row: 40% and then 25% of the rest, so truco is asked with 55%
					// overall when it is allowed.
					if (canIAskForTruco() && shouldIAskForTruco(40)) {
						AskForTruco();
					} else if (canIAskForTruco() && shouldIAskForTruco(25)) {
						AskForTruco();
					} else {
						m_cardToPlay = getHighestCardWhichIsntInHighestCouple();
					}
				} else {
					m_cardToPlay = getHighestCard();
				}
			} else if (twoHighCards()) {
				if (doIHaveOneCardOfHighestCoupleAndSpade()) {
					if (canIAskForTruco() && shouldIAskForTruco(80)) {
						AskForTruco();
					} else {
						m_cardToPlay = getHighestCardWhichIsntInHighestCoupleOrSpade();
					}
				} else {
					if (canIAskForTruco() && shouldIAskForTruco(25)) {
						AskForTruco();
					} else {
						m_cardToPlay = getHighestCard();
					}
				}
			} else if (twoManilhaCards()) {

				if (doIHaveHighestCouple()) {
					if (canIAskForTruco()) {
						AskForTruco();
					} else {
						m_cardToPlay = getLowestManilha();
					}
				} else {
					if (canIAskForTruco() && shouldIAskForTruco(90)) {
						AskForTruco();
					} else {
						m_cardToPlay = getHighestManilha();
					}
				}

			} else if (threeManilhaCards()) {
				if (canIAskForTruco()) {
					AskForTruco();
				} else {
					m_cardToPlay = getLowestManilha();
				}
			} else {
				m_cardToPlay = getHighestCard();
			}
		} else // I'm not starting round
		{

			// Answering a card with a strong hand: draw when possible (85% truco roll), else win
			// with the cheapest winning card, else throw the lowest.
			if (twoHighCards() || twoManilhaCards() || oneHighAndManilhaCard()) {
				if (canIDraw()) {
					if (canIAskForTruco() && shouldIAskForTruco(85)) {
						AskForTruco();
					} else {
						m_cardToPlay = getDrawCard();
					}
				} else if (canIWin()) {
					if (canIAskForTruco() && shouldIAskForTruco(40)) {
						AskForTruco();
					} else {
						m_cardToPlay = getLowestCardThatWins();
					}
				} else {
					m_cardToPlay = getLowestCard();
				}
			} else if (oneHighOrManilhaCard()) {
				if (canIDrawWithoutHighOrManilhaCard()) {
					if (canIAskForTruco() && shouldIAskForTruco(70)) {
						AskForTruco();
					} else {
						m_cardToPlay = getDrawCardThatIsntHighOrManilhaCard();
					}

				} else if (canIWin()) {
					if (canIAskForTruco() && shouldIAskForTruco(60)) {
						AskForTruco();
					} else {
						m_cardToPlay = getLowestCardThatWins();
					}
				} else {
					m_cardToPlay = getLowestCard();
				}
			} else if (canIWin()) {
				if (canIAskForTruco() && shouldIAskForTruco(40)) {
					AskForTruco();
				} else {
					m_cardToPlay = getLowestCardThatWins();
				}
			} else {
				m_cardToPlay = getLowestCard();
			}
		}
	}

	/**
	 * Third-round play for two players; leading with a medium card asks truco 40% of the time, a
	 * high one 80%, anything else outright.
	 */
	private void twoPlayersAIRoundThree() {
		if (doIStartTheRound()) {
			if (oneLowCard()) {
				m_cardToPlay = getHighestCard();

			} else if (oneMediumCard()) {
				if (canIAskForTruco() && shouldIAskForTruco(40)) {
					AskForTruco();
				} else {
					m_cardToPlay = getHighestCard();
				}

			} else if (oneHighCard()) {
				if (canIAskForTruco() && shouldIAskForTruco(80)) {
					AskForTruco();
				} else {
					m_cardToPlay = getHighestCard();
				}
			} else {
				if (canIAskForTruco()) {
					AskForTruco();
				} else {
					m_cardToPlay = getHighestCard();
				}

			}
		} else // not starting round
		{
			// Answering after a drawn first round: truco is asked outright when a win is possible,
			// or when a draw is possible after a first-round win, and otherwise on a 50% roll.
			if (firstRoundDraw()) {
				if (didIWinTheFirstRound()) {
					if (canIDraw()) {
						if (canIAskForTruco()) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}

					} else {
						if (canIWin()) {
							if (canIAskForTruco()) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						} else {
							if (canIAskForTruco() && shouldIAskForTruco(50)) {
								AskForTruco();
							} else {
								m_cardToPlay = getHighestCard();
							}
						}
					}
				} else {
					if (canIWin()) {
						if (canIAskForTruco()) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					} else {
						if (canIAskForTruco() && shouldIAskForTruco(50)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					}
				}
			} else {
				if (canIWin()) {
					if (canIAskForTruco()) {
						AskForTruco();
					} else {
						m_cardToPlay = getHighestCard();
					}
				} else {
					if (canIAskForTruco() && shouldIAskForTruco(50)) {
						AskForTruco();
					} else {
						m_cardToPlay = getHighestCard();
					}
				}

			}

		}

	}

	/**
	 * Second-round play for two players. Leading after a first-round win ties the truco chance to
	 * the hand's strength, from 30% for two low cards to 100% for two manilhas.
	 */
	private void twoPlayersAIRoundTwo() {
		if (doIStartTheRound()) {
			if (firstRoundDraw()) {
				if (oneManilhaCard()) {
					if (canIAskForTruco()) {
						AskForTruco();
					} else {

						m_cardToPlay = getHighestCard();
					}

				} else if (oneHighCard()) {
					if (canIAskForTruco() && shouldIAskForTruco(75)) {
						AskForTruco();
					} else {

						m_cardToPlay = getHighestCard();
					}
				} else {
					if (canIAskForTruco() && shouldIAskForTruco(40)) {
						AskForTruco();
					} else {

						m_cardToPlay = getHighestCard();
					}
				}
			} else {
				if (didIWinTheFirstRound()) {
					if (twoLowCards()) {
						if (canIAskForTruco() && shouldIAskForTruco(30)) {
							AskForTruco();
						} else {

							m_cardToPlay = getHighestCard();
						}
					} else if (twoMediumCards()) {
						if (canIAskForTruco() && shouldIAskForTruco(60)) {
							AskForTruco();
						} else {

							m_cardToPlay = getHighestCard();
						}
					} else if (twoHighCards()) {
						if (canIAskForTruco() && shouldIAskForTruco(85)) {
							AskForTruco();
						} else {

							m_cardToPlay = getHighestCard();
						}
					} else if (twoManilhaCards()) {
						if (canIAskForTruco() && shouldIAskForTruco(100)) {
							AskForTruco();
						} else {

							m_cardToPlay = getHighestCard();
						}
					} else if (oneManilhaCard()) {
						if (canIAskForTruco() && shouldIAskForTruco(90)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					} else if (oneHighCard()) {
						if (canIAskForTruco() && shouldIAskForTruco(70)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					} else {
						m_cardToPlay = getHighestCard();
					}
				} else {
					m_cardToPlay = getHighestCard();
				}
			}
		} else // not starting the round
		{
			// Answering: a winning hand asks truco outright after a drawn or won first round, and
			// otherwise wins with the cheapest card that beats the opponent.
			if (canIWin()) {
				if (firstRoundDraw()) {
					if (canIAskForTruco() && shouldIAskForTruco(100)) {
						AskForTruco();
					} else {

						m_cardToPlay = getHighestCard();
					}
				} else {
					if (didIWinTheFirstRound()) {
						if (canIAskForTruco() && shouldIAskForTruco(100)) {
							AskForTruco();
						} else {
							m_cardToPlay = getHighestCard();
						}
					} else {
						m_cardToPlay = getLowestCardThatWins();
					}
				}
			} else {
				if (canIAskForTruco() && shouldIAskForTruco(30)) {
					AskForTruco();
				} else {

					m_cardToPlay = getLowestCard();
				}
			}
		}

	}

	/**
	 * Mão de onze for two players looks only at this seat's hand. Checks run from weakest to
	 * strongest shape, the first match deciding: 1 accepts, and 2 is written together with m_Quit.
	 */
	public void twoPlayersMaoOnze() {
		if (twoLowCards()) {
			m_Quit = true;
			SharedTypes.maoOnzeDecision.set(2);
		} else if (twoMediumCards()) {
			if (oneLowCard()) {
				if (shouldIAskForTruco(30)) {
					SharedTypes.maoOnzeDecision.set(1);
				} else {
					m_Quit = true;
					SharedTypes.maoOnzeDecision.set(2);
				}
			} else if (oneHighOrManilhaCard()) {
				if (shouldIAskForTruco(70)) {
					SharedTypes.maoOnzeDecision.set(1);
				} else {
					m_Quit = true;
					SharedTypes.maoOnzeDecision.set(2);
				}
			} else {
				if (shouldIAskForTruco(50)) {
					SharedTypes.maoOnzeDecision.set(1);
				} else {
					m_Quit = true;
					SharedTypes.maoOnzeDecision.set(2);
				}
			}

		} else if (twoHighCards()) {
			if (oneHighOrManilhaCard()) {
				SharedTypes.maoOnzeDecision.set(1);
			} else {
				if (shouldIAskForTruco(75)) {
					SharedTypes.maoOnzeDecision.set(1);
				} else {
					m_Quit = true;
					SharedTypes.maoOnzeDecision.set(2);
				}
			}
		} else if (twoManilhaCards()) {
			SharedTypes.maoOnzeDecision.set(1);
		} else if (oneHighAndManilhaCard()) {
			SharedTypes.maoOnzeDecision.set(1);
		} else if (oneManilhaCard()) {
			if (oneMediumCard()) {
				if (shouldIAskForTruco(65)) {
					SharedTypes.maoOnzeDecision.set(1);
				} else {
					m_Quit = true;
					SharedTypes.maoOnzeDecision.set(2);
				}
			} else {
				if (shouldIAskForTruco(40)) {
					SharedTypes.maoOnzeDecision.set(1);
				} else {
					m_Quit = true;
					SharedTypes.maoOnzeDecision.set(2);
				}
			}

		} else {
			m_Quit = true;
			SharedTypes.maoOnzeDecision.set(2);
		}
	}

	/**
	 * Same thresholds as fourPlayersTrucoRoundOne, but every path returning 2 also sets m_Quit.
	 */
	public int twoPlayersTrucoRoundOne() {
		int i = 0;

		if (twoLowCards()) {
			if (oneHighOrManilhaCard()) {
				if (!shouldIAskForTruco(60)) {
					m_Quit = true;
					i = 2;
				}
			} else {
				if (!shouldIAskForTruco(20)) {
					m_Quit = true;
					i = 2;
				}
			}

		} else if (twoMediumCards()) {
			if (oneLowCard()) {
				if (!shouldIAskForTruco(60)) {
					m_Quit = true;
					i = 2;
				}
			} else if (oneHighOrManilhaCard()) {
				if (!shouldIAskForTruco(70)) {
					m_Quit = true;
					i = 2;
				}
			} else {
				if (!shouldIAskForTruco(65)) {
					m_Quit = true;
					i = 2;
				}
			}
		} else if (twoHighCards()) {
			if (oneHighOrManilhaCard()) {
				if (!shouldIAskForTruco(70)) {
					i = 1;
				}
			} else {
				if (!shouldIAskForTruco(75)) {
					m_Quit = true;
					i = 2;
				}
			}
		} else if (twoManilhaCards()) {
			i = 1;
		} else if (oneHighAndManilhaCard()) {
			if (!shouldIAskForTruco(60)) {
				i = 1;
			}
		} else if (oneManilhaCard()) {
			if (!shouldIAskForTruco(50)) {
				m_Quit = true;
				i = 2;
			}
		} else {
			if (!shouldIAskForTruco(15)) {
				m_Quit = true;
				i = 2;
			}
		}

		return i;
	}

	/**
	 * Returns 0 at once when this seat's slot 3 holds the clubs manilha, without the visibility
	 * test used in the four-player version. A first-round win raises the low-card threshold from
	 * 10 to 35 and lowers the high-card one from 70 to 45.
	 */
	public int twoPlayersTrucoRoundThree() {
		int i = 0;
		boolean previouslyCardWasPlayed = false;

		if ((getCardViews()[3].getModelCard() != null) && checkIfCardIsManilha(getCardViews()[3].getModelCard()) && (getCardViews()[3].getModelCard().getSuit().ordinal() == Card.Suit.CLUB.ordinal())) {
			previouslyCardWasPlayed = true;
		}

		if (previouslyCardWasPlayed) {
			return i;
		}

		int winFactor = 0;

		if (didIWinTheFirstRound()) {
			winFactor = 25;
		}

		if (oneLowCard()) {
			if (!shouldIAskForTruco(10 + winFactor)) {
				m_Quit = true;
				i = 2;
			}
		} else if (oneMediumCard()) {
			if (!shouldIAskForTruco(55 + winFactor)) {
				m_Quit = true;
				i = 2;
			}
		} else if (oneHighCard()) {
			if (!shouldIAskForTruco(70 - winFactor)) {
				i = 1;
			}
		} else {
			i = 1;
		}

		return i;
	}

	/**
	 * Returns 0 at once when round one was won and slot 3 holds the clubs manilha. Otherwise the
	 * pair bands apply, with winFactor 25 moving each threshold as in fourPlayersTrucoRoundTwo;
	 * paths returning 2 also set m_Quit.
	 */
	public int twoPlayersTrucoRoundTwo() {
		int i = 0;
		boolean previouslyCardWasPlayed = false;

		if ((getCardViews()[3].getModelCard() != null) && didIWinTheFirstRound() && checkIfCardIsManilha(getCardViews()[3].getModelCard())
			&& (getCardViews()[3].getModelCard().getSuit().ordinal() == Card.Suit.CLUB.ordinal())) {
			previouslyCardWasPlayed = true;
		}

		if (previouslyCardWasPlayed) {
			return i;
		}

		int winFactor = 0;

		if (didIWinTheFirstRound()) {
			winFactor = 25;
		}

		if (twoLowCards()) {
			if (!shouldIAskForTruco(30 + winFactor)) {
				m_Quit = true;
				i = 2;
			}
		} else if (twoMediumCards()) {
			if (!shouldIAskForTruco(55 + winFactor)) {
				m_Quit = true;
				i = 2;
			}
		} else if (twoHighCards()) {
			if (!shouldIAskForTruco(70 - winFactor)) {
				i = 1;
			}
		} else if (twoManilhaCards()) {
			i = 1;
		} else if (oneHighAndManilhaCard()) {
			if (!shouldIAskForTruco(85 - winFactor)) {
				i = 1;
			}
		} else if (oneManilhaCard()) {
			if (!shouldIAskForTruco(50 + winFactor)) {
				m_Quit = true;
				i = 2;
			}
		} else {
			if (!shouldIAskForTruco(15 + winFactor)) {
				m_Quit = true;
				i = 2;
			}
		}
		return i;
	}
}
