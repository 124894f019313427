/*
 * Chooses moves for a computer-controlled truco player and answers its truco and Mao de Onze
 * prompts, reading shared game state from SharedTypes and the card slots of every seat. play()
 * clears the previous choice and dispatches by Mao de Ferro, player count and round number to one
 * round strategy. That strategy either stores a hand slot in m_cardToPlay or calls AskForTruco,
 * and then playCard moves the chosen card to the table through the game controller. The strategies
 * rest on helpers that classify cards against the vira (manilha, high, medium, low), compare two
 * cards, find the adversaries' best visible card and pick a slot by rule. getTrucoDecision and
 * getMaoOnzeDecision answer prompts in the same way, by round and player count, often with a
 * percentage roll. setArrayPos, setCardVira and setPlayers must be called first, since nearly
 * every helper reads the seat, the vira and the other players' slots.
 */
package br.com.zenlato.smartTruco.core.ai;

import android.view.View;

import br.com.zenlato.smartTruco.core.handlers.SPGameScreenHandler;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.ui.view.CardView;

import java.util.Random;

/**
 * Slots 0 to 2 of getCardViews() are treated as the hand and slot 3 as the card on the table. A
 * hand slot counts as available only while its view is visible, and playCard hides a slot once its
 * card is played, so each scan below sees only the cards still held.
 */
public class AIPlayerController extends PlayerController {

    // ****** HAND STRENGTH, AS RETURNED BY getTrucoHandStatus() ****** //
    public static final int TRUCO_NO_HAND = 0;
    /**
     * getTrucoHandStatus only ever returns 1, 3, 4 or 5, so this code never comes from it. The
     * numbers are codes rather than a scale: 2 sits between very strong and strong.
     */
    public static final int TRUCO_HAND_VERY_STRONG_DO_NOT_RAISE = 2;
    public static final int TRUCO_HAND_VERY_STRONG = 1;
    public static final int TRUCO_HAND_STRONG = 3;
    public static final int TRUCO_HAND_MEDIUM = 4;
    public static final int TRUCO_HAND_WEAK = 5;

    // ****** ANSWERS TO A TRUCO REQUEST ****** //
    public static final int TRUCO_ACCEPT = 0;
    /**
     * The answer methods below return only TRUCO_ACCEPT, TRUCO_RAISE or TRUCO_FLEE.
     */
    public static final int TRUCO_RAISE = 1;
    public static final int TRUCO_FLEE = 2;
    public static final int TRUCO_WAS_ASKED = 4;

    // ****** UPPER BOUND (CARD VALUE ORDINAL) OF EACH CARD STRENGTH CLASS ****** //
    public static final int WEAK_CARDS = Card.CardValue.SEVEN.ordinal();
    /**
     * The bounds split non-manilha cards by value ordinal: up to SEVEN is low, above SEVEN up to
     * and including ACE is medium, and above ACE up to and including THREE is high. The ace itself
     * is therefore medium.
     */
    public static final int MEDIUM_CARDS = Card.CardValue.ACE.ordinal();
    public static final int HIGH_CARDS = Card.CardValue.THREE.ordinal();

    /**
     * Seat index into m_players. The four-player helpers handle only seats 1 to 3 and fall to
     * their default branch for any other value. m_ArrayPos + 1 is the 1-based seat id held in the
     * shared truco fields.
     */
    private int m_ArrayPos;
    // The player memories
    private Card m_cardVira;
    /**
     * Set from outside through setFirstRoundDraw. When it is true, didIWinTheFirstRound reports
     * false even if m_wonFirstRound is set.
     */
    private boolean m_firstRoundDraw;
    /**
     * Every seat's controller, indexed by seat. Only their card views are read here, and slot 3 of
     * each view array tells whether that seat has played in this round.
     */
    private PlayerController[] m_players;
    /**
     * Read only through didIWinTheFirstRound, where a first-round draw overrides it.
     */
    private boolean m_wonFirstRound;
    /**
     * Seat indices used by getAdversaryHighestCard. The pairings in this class put seats 0 and 2
     * on one team and seats 1 and 3 on the other.
     */
    private final int FST_POS_ON_TABLE = 0;
    private final int SND_POS_ON_TABLE = 1;
    private final int TRD_POS_ON_TABLE = 2;
    private final int FTH_POS_ON_TABLE = 3;

    // Variable indicating if the player starts the playing round
    private boolean m_startThePlayingRound = false;

    // The card to be played at the right time (4 means no card)
    private int m_cardToPlay = 0;

    // Variable indicating what player I am
    private int m_WhatPlayerAmI;

    // AI player needs to have a pointer to the controller
    private SinglePlayerAIGameController mSinglePlayerAIGameController;
    // Variable needed to randomize some attitudes taken by the AI player
    private Random m_random;

    // The decision of Quit from round
    private boolean m_Quit;

    // Whether the chosen card is played face down
    private boolean m_playHidden;

    /**
     * The seat, the vira, the players and the round flags are not set here. setArrayPos,
     * setCardVira and setPlayers must run before play or any decision method, because the helpers
     * dereference m_cardVira and m_players.
     */
    public AIPlayerController(String name, SinglePlayerAIGameController singlePlayerAIGameController, int WhatPlayerAmI) {
        super(name);
        m_WhatPlayerAmI = WhatPlayerAmI;
        mSinglePlayerAIGameController = singlePlayerAIGameController;
        // One generator per player serves every percentage roll in shouldIAskForTruco and
        // shouldIHideTheCard, and the random picks in randomCardAI.
        m_random = new Random();
        // Initialize the decision
        m_cardToPlay = 0;
        m_Quit = false;
        m_playHidden = false;
    }

    /**
     * Reports whether either adversary seat has a card in its table slot. Seats 1 and 3 face seats
     * 0 and 2, seat 2 faces seats 1 and 3, and any other seat returns false. A face-down card
     * counts as played here, unlike in getAdversaryHighestCard, which ignores it.
     */
    private boolean adversaryAlreadyPlayed() {

        boolean adversaryPlayed = false;

        switch (m_ArrayPos) {
            case 1:
                if (checkIfPlayerHasPlayed(0) || checkIfPlayerHasPlayed(2)) {
                    adversaryPlayed = true;
                }
                break;
            case 2:
                if (checkIfPlayerHasPlayed(1) || checkIfPlayerHasPlayed(3)) {
                    adversaryPlayed = true;
                }
                break;
            case 3:
                if (checkIfPlayerHasPlayed(0) || checkIfPlayerHasPlayed(2)) {
                    adversaryPlayed = true;
                }
                break;
            default:
                break;
        }

        return adversaryPlayed;
    }

    /**
     * True unless the best visible adversary card is the club manilha. It is also true when no
     * adversary card is visible, either because none was played or because all were played face
     * down. A face-down club manilha therefore does not block the truco bluffs that test this.
     */
    private boolean adversaryHasNotPlayedClubManilha() {
        Card adversaryCard = getAdversaryHighestCard();
        return (adversaryCard == null
                || !checkIfCardIsManilha(adversaryCard)
                || adversaryCard.getSuit().ordinal() != Card.Suit.CLUB.ordinal());
    }

    /**
     * Seat ids in the shared fields are 1-based, so m_ArrayPos + 1 is compared with them, and a
     * stored 0 means no request is pending. With nothing pending, only Mao de Onze or Mao de Ferro
     * block the request. A raise count of 3 or a round already worth 12 also refuses.
     */
    private boolean canIAskForTruco() {
        boolean canAsk = true;
        // Truco can't be asked on Mao de Onze nor on Mao de Ferro.
        // If truco was already asked, it can't be asked by the same team,
        // raised more than three times, raised by whoever started it or beyond 12 points
        if (SharedTypes.isMaoOnze.get()
                || SharedTypes.isMaoFerro.get()) {
            canAsk = false;
        } else if (SharedTypes.playerWhoAskedForTruco.get() != 0
                && (SinglePlayerAIGameController.checkIfPlayersAreOnTheSameTeam((byte) (m_ArrayPos + 1),
                (byte) SharedTypes.playerWhoAskedForTruco.get())
                || SharedTypes.numberOfTimesTrucoWasRaised.get() >= 3
                || SharedTypes.playerWhoStartedTruco.get() == m_ArrayPos + 1
                || SharedTypes.playingRoundValue.get() == 12)) {
            canAsk = false;
        }

        return canAsk;
    }

    /**
     * This only checks whether the partner's table slot holds a card, using the same pairing as
     * getPartnerPosition (seat 1 with 3, seat 2 with 0). A seat outside 1 to 3 returns false.
     */
    private boolean amITheLastOneToPlayFromMyTeam() {

        boolean partnerHasPlayed = false;

        switch (m_ArrayPos) {
            case 1:
                partnerHasPlayed = checkIfPlayerHasPlayed(3);
                break;
            case 2:
                partnerHasPlayed = checkIfPlayerHasPlayed(0);
                break;
            case 3:
                partnerHasPlayed = checkIfPlayerHasPlayed(1);
                break;
            default:
                break;
        }

        return partnerHasPlayed;
    }

    /**
     * True only when each of the three other seats has a table card, face down or not. Seat 0
     * appears in every case because it is always one of the others for seats 1 to 3. Any other
     * seat returns false.
     */
    private boolean amITheLastOneToPlayOnTheRound() {

        boolean allOthersPlayed = true;

        switch (m_ArrayPos) {
            case 1:
                if (!checkIfPlayerHasPlayed(0)
                        || !checkIfPlayerHasPlayed(2)
                        || !checkIfPlayerHasPlayed(3)) {
                    allOthersPlayed = false;
                }
                break;
            case 2:
                if (!checkIfPlayerHasPlayed(0)
                        || !checkIfPlayerHasPlayed(1)
                        || !checkIfPlayerHasPlayed(3)) {
                    allOthersPlayed = false;
                }
                break;
            case 3:
                if (!checkIfPlayerHasPlayed(0)
                        || !checkIfPlayerHasPlayed(1)
                        || !checkIfPlayerHasPlayed(2)) {
                    allOthersPlayed = false;
                }
                break;
            default:
                allOthersPlayed = false;
                break;
        }

        return allOthersPlayed;
    }

    /**
     * Ends the turn with a truco request instead of a card. The shared flags tell the controller
     * what happened, and the value 4 stops play() from moving any card. compareAndSet flips each
     * flag only while it is still false.
     */
    private void AskForTruco() {
        // Notify the controller the player asked for truco
        SharedTypes.playerHasAskedForTruco.compareAndSet(false, true);
        // Everything went right, hence, the player has played
        SharedTypes.playerHasPlayed.compareAndSet(false, true);
        // No card is played this turn
        m_cardToPlay = 4;
    }

    /**
     * Scans the visible hand slots for a card that ties the best visible adversary card. By
     * checkIfOneCardIsEqualToTheOther, a tie never involves a manilha. With no visible adversary
     * card there is nothing to tie, so the result is false.
     */
    private boolean canIDraw() {

        boolean canIDraw = false;

        Card advHighestCard = getAdversaryHighestCard();

        // If there is no card played, you can't draw
        // so return false
        if (advHighestCard != null) {
            Card myCard;

            for (int i = 0; i < 3; ++i) {
                if (cardAvailable(i)) {
                    myCard = getCardViews()[i].getModelCard();
                    if (checkIfOneCardIsEqualToTheOther(myCard, advHighestCard)) {
                        canIDraw = true;
                        break;
                    }
                }
            }
        }
        return canIDraw;
    }

    /**
     * Same scan as canIDraw, but the tying card must also be neither high nor manilha. Ties
     * already exclude manilhas, so in effect only high cards are ruled out here. This lets
     * twoPlayersAIRoundOne tie without spending its single strong card.
     */
    private boolean canIDrawWithoutHighOrManilhaCard() {

        boolean canIDraw = false;

        Card advHighestCard = getAdversaryHighestCard();

        // If there is no card played, you can't draw
        // so return false
        if (advHighestCard != null) {
            Card myCard;

            for (int i = 0; i < 3; ++i) {
                if (cardAvailable(i)) {
                    myCard = getCardViews()[i].getModelCard();
                    if (checkIfOneCardIsEqualToTheOther(myCard, advHighestCard)
                            && !checkIfCardIsManilha(myCard)
                            && !checkIfCardIsHigh(myCard)) {
                        canIDraw = true;
                        break;
                    }
                }
            }
        }
        return canIDraw;
    }

    /**
     * Compares each adversary's table card with this player's table card and, once the partner has
     * played, with the partner's card too. The team loses only when one adversary card beats every
     * team card on the table. Face-down adversary cards are compared like any other card here, and
     * this player's table card must be non-null, because its value is read.
     */
    private boolean canIStillWin() {
        int myPartner = getPartnerPosition();
        Card partnerCard = getPartnerCard();
        Card myCard = getCardViews()[TABLE_CARDVIEW].getModelCard();
        Card adversaryCard;
        boolean lose = false;

        // Check if there is any adversary card that wins me
        for (int i = 0; i <= 3; ++i) {
            if (i != m_ArrayPos
                    && i != myPartner) {
                adversaryCard = m_players[i].getCardViews()[TABLE_CARDVIEW].getModelCard();

                if (adversaryCard != null) {
                    // If I'm the first one in my team playing and I lose
                    if (partnerCard == null) {
                        if (checkIfOneCardIsHigherThanTheOther(adversaryCard, myCard)) {
                            lose = true;
                            break;
                        }
                    }
                    // Otherwise, I, as well as my partner, loses
                    else {
                        if (checkIfOneCardIsHigherThanTheOther(adversaryCard, myCard)
                                && checkIfOneCardIsHigherThanTheOther(adversaryCard, partnerCard)) {
                            lose = true;
                            break;
                        }
                    }
                }
            }
        }
        return !lose;
    }

    /**
     * Only visible hand slots are tried, never the table slot. A face-down adversary card counts
     * as no card at all, so a table holding only hidden adversary cards also returns true.
     */
    private boolean canIWin() {

        Card myCard;
        Card advHighestCard = getAdversaryHighestCard();

        // If there is no card played, return true to go "Gung Ho"
        if (advHighestCard != null) {
            for (int i = 0; i < 3; ++i) {
                if (cardAvailable(i)) {
                    myCard = getCardViews()[i].getModelCard();
                    if (checkIfOneCardIsHigherThanTheOther(myCard, advHighestCard)) {
                        return true;
                    }
                }
            }

            // It didn't find any card that wins
            return false;
        }

        // There is no adversary card
        return true;
    }

    /**
     * Unlike canIWin, an empty or all-face-down table gives false here, because the method looks
     * for an actual winning card that is neither a manilha nor high.
     */
    private boolean canIWinWithoutHighOrManilhaCard() {
        Card myCard;
        Card advHighestCard = getAdversaryHighestCard();

        // If there is no card played, there is nothing to win against
        if (advHighestCard != null) {
            for (int i = 0; i < 3; ++i) {
                if (cardAvailable(i)) {
                    myCard = getCardViews()[i].getModelCard();
                    if (checkIfOneCardIsHigherThanTheOther(myCard, advHighestCard)
                            && !checkIfCardIsManilha(myCard)
                            && !checkIfCardIsHigh(myCard)) {
                        return true;
                    }
                }
            }
        }

        // It didn't find any card
        // It can't win
        return false;
    }

    /**
     * Verify if a card is visible
     *
     * @param card is the number of the card you are seeking
     **/
    private boolean cardAvailable(int card) {
        // playCard sets the played slot INVISIBLE, so a played card drops out of every hand scan.
        // Passing 3 tests the visibility of the table slot instead, which the high, medium and
        // manilha counters rely on when they include the played card.
        return (getCardViews()[card].getVisibility() == View.VISIBLE);
    }

    /**
     * Reads the face-down flag of any seat's slot. getAdversaryHighestCard uses it to ignore
     * hidden table cards.
     */
    private boolean checkIfCardIsHidden(int iPlayer, int iCard) {
        return (m_players[iPlayer].getCardViews()[iCard].getHidden());
    }

    /**
     * Manilha status is checked first, so a card whose value falls in the high range but is this
     * hand's manilha is never counted as high.
     */
    private boolean checkIfCardIsHigh(Card cardToCheck) {
        return (!checkIfCardIsManilha(cardToCheck)
                && cardToCheck.getValue().ordinal() > MEDIUM_CARDS
                && cardToCheck.getValue().ordinal() <= HIGH_CARDS);
    }

    /**
     * The index overloads read this player's own slots, so passing 3 classifies this player's
     * table card.
     */
    private boolean checkIfCardIsHigh(int cardToCheck) {
        return checkIfCardIsHigh(getCardViews()[cardToCheck].getModelCard());
    }

    /**
     * Any non-manilha up to SEVEN's ordinal counts as low, including ordinal 0, unless the vira
     * makes that value the manilha.
     */
    private boolean checkIfCardIsLow(Card cardToCheck) {
        return (!checkIfCardIsManilha(cardToCheck)
                && cardToCheck.getValue().ordinal() <= WEAK_CARDS);
    }

    private boolean checkIfCardIsLow(int cardToCheck) {
        return checkIfCardIsLow(getCardViews()[cardToCheck].getModelCard());
    }

    /**
     * Example: if the vira's value ordinal is 3, only cards of ordinal 4 are manilhas, whatever
     * their suit. If the vira holds the last value, cards of ordinal 0 are. m_cardVira must be set
     * before this is called.
     */
    private boolean checkIfCardIsManilha(Card cardToCheck) {
        // The manilha is the value right after the vira, wrapping around to the first value
        return (cardToCheck.getValue().ordinal() == m_cardVira.getValue().ordinal() + 1
                || (m_cardVira.getValue().ordinal()
                == (Card.CardValue.values().length - 1)
                && cardToCheck.getValue().ordinal() == 0));
    }

    private boolean checkIfCardIsManilha(int cardToCheck) {
        return checkIfCardIsManilha(getCardViews()[cardToCheck].getModelCard());
    }

    /**
     * Medium covers non-manilhas above SEVEN up to and including ACE, so an ace is medium unless
     * it is the manilha.
     */
    private boolean checkIfCardIsMedium(Card cardToCheck) {
        return (!checkIfCardIsManilha(cardToCheck)
                && cardToCheck.getValue().ordinal() > WEAK_CARDS
                && cardToCheck.getValue().ordinal() <= MEDIUM_CARDS);
    }

    private boolean checkIfCardIsMedium(int cardToCheck) {
        return checkIfCardIsMedium(getCardViews()[cardToCheck].getModelCard());
    }

    /**
     * The three boolean clauses are all true only when neither card is a manilha, so a manilha
     * never ties. Two non-manilhas tie when their values match, whatever their suits.
     */
    private boolean checkIfOneCardIsEqualToTheOther(Card cardToCheck, Card cardToCompareAgainst) {

        // Two cards only draw when neither of them is manilha and their values are the same
        return ((!checkIfCardIsManilha(cardToCheck) || checkIfCardIsManilha(cardToCompareAgainst))
                && (checkIfCardIsManilha(cardToCheck) || !checkIfCardIsManilha(cardToCompareAgainst))
                && (!checkIfCardIsManilha(cardToCheck) || !checkIfCardIsManilha(cardToCompareAgainst))
                && cardToCheck.getValue().ordinal() == cardToCompareAgainst.getValue().ordinal());
    }

    /**
     * A manilha beats any non-manilha, two manilhas are ranked by suit ordinal, and two
     * non-manilhas by value ordinal. The test is strict, so two non-manilhas of equal value give
     * false both ways, and ties must go through checkIfOneCardIsEqualToTheOther.
     */
    private boolean checkIfOneCardIsHigherThanTheOther(Card cardToCheck,
                                                       Card cardToCompareAgainst) {
        boolean higher = true;

        if (checkIfCardIsManilha(cardToCheck)) {
            if (!checkIfCardIsManilha(cardToCompareAgainst)
                    || cardToCheck.getSuit().ordinal() > cardToCompareAgainst.getSuit().ordinal()) {
                higher = true;
            } else {
                higher = false;
            }
        } else if (checkIfCardIsManilha(cardToCompareAgainst)) {
            higher = false;
        } else if (cardToCheck.getValue().ordinal() > cardToCompareAgainst.getValue().ordinal()) {
            higher = true;
        } else {
            higher = false;
        }

        return higher;
    }

    /**
     * Mirrors the higher test with the same strict rules. Two equal non-manilhas are neither lower
     * nor higher, so the picking loops keep the earlier slot on a tie.
     */
    private boolean checkIfOneCardIsLowerThanTheOther(Card cardToCheck,
                                                      Card cardToCompareAgainst) {
        boolean lower = true;

        if (checkIfCardIsManilha(cardToCheck)) {
            if (checkIfCardIsManilha(cardToCompareAgainst)) {
                if (cardToCheck.getSuit().ordinal() < cardToCompareAgainst.getSuit().ordinal()) {
                    lower = true;
                } else {
                    lower = false;
                }
            } else {
                lower = false;
            }
        } else if (checkIfCardIsManilha(cardToCompareAgainst)) {
            lower = true;
        } else if (cardToCheck.getValue().ordinal() < cardToCompareAgainst.getValue().ordinal()) {
            lower = true;
        } else {
            lower = false;
        }

        return lower;
    }

    /**
     * A seat has played once its slot 3 holds a model card. Whether that card is face down does
     * not matter here.
     */
    private boolean checkIfPlayerHasPlayed(int arrayPos) {
        return m_players[arrayPos].getCardViews()[3].getModelCard() != null;
    }

    /**
     * Counts visible slots that hold high cards. With includePlayedCards the loop also checks slot
     * 3, which counts only while that table view is visible. Example: two visible high cards give
     * true for numberYouWant 2 and false for 3.
     */
    private boolean checkNumberOfHighCards(int numberYouWant,
                                           boolean includePlayedCards) {
        int count = 0;
        int max;

        if (includePlayedCards) {
            max = 4;
        } else {
            max = 3;
        }

        for (int i = 0; i < max; ++i) {
            if (cardAvailable(i) && checkIfCardIsHigh(i)) {
                ++count;
            }
        }

        return (count >= numberYouWant);
    }

    /**
     * Unlike the other counters, this one counts slot 3 whenever it holds a model card, visible or
     * not, instead of going through cardAvailable.
     */
    private boolean checkNumberOfLowCards(int numberYouWant,
                                          boolean includePlayedCard) {
        int count = 0;
        int max;

        if (includePlayedCard) {
            max = 4;
        } else {
            max = 3;
        }

        for (int i = 0; i < max; ++i) {
            if (i == 3) {
                if (getCardViews()[i].getModelCard() != null && checkIfCardIsLow(i)) {
                    ++count;
                }
            } else if (cardAvailable(i) && checkIfCardIsLow(i)) {
                ++count;
            }
        }

        return (count >= numberYouWant);
    }

    /**
     * threeManilhaCards, twoManilhaCards and oneManilhaCard call this with 3, 2 and 1. The slot 3
     * check follows the table view's visibility, as in the high counter.
     */
    private boolean checkNumberOfManilhas(int numberYouWant,
                                          boolean includePlayedCards) {
        int count = 0;
        int max;

        if (includePlayedCards) {
            max = 4;
        } else {
            max = 3;
        }

        for (int i = 0; i < max; ++i) {
            if (cardAvailable(i) && checkIfCardIsManilha(i)) {
                ++count;
            }
        }

        return (count >= numberYouWant);
    }

    /**
     * Aces count here, because ACE is the upper bound of the medium range.
     */
    private boolean checkNumberOfMediumCards(int numberYouWant,
                                             boolean includePlayedCard) {
        int count = 0;
        int max;

        if (includePlayedCard) {
            max = 4;
        } else {
            max = 3;
        }

        for (int i = 0; i < max; ++i) {
            if (cardAvailable(i) && checkIfCardIsMedium(i)) {
                ++count;
            }
        }

        return (count >= numberYouWant);
    }

    /**
     * A drawn first round never counts as won, even when m_wonFirstRound is set.
     */
    private boolean didIWinTheFirstRound() {
        return (m_wonFirstRound && !firstRoundDraw());
    }

    /**
     * False when no adversary card is visible. Otherwise it tests whether the partner's card ties
     * the best adversary card, so the partner's card must be non-null.
     */
    private boolean didMyPartnerDraw() {

        Card partnerCard = getPartnerCard();
        Card adversaryHighestCard = getAdversaryHighestCard();

        return (adversaryHighestCard == null ? false
                : checkIfOneCardIsEqualToTheOther(partnerCard, adversaryHighestCard));
    }

    /**
     * Uses the same seat pairing as getPartnerPosition. The partner index stays -1 for a seat
     * outside 1 to 3, so callers must sit at seats 1 to 3.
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
            default:
                break;
        }

        return m_players[partner].getCardViews()[3].getHidden();
    }

    /**
     * The partner's table card must be non-null, because both tests read its value.
     */
    private boolean didMyPartnerPlayHighOrManilhaCard() {
        Card partnerCard = getPartnerCard();
        return (checkIfCardIsHigh(partnerCard)
                || checkIfCardIsManilha(partnerCard));
    }

    /**
     * With no visible adversary card the partner counts as winning. A tie counts as not winning,
     * since the higher test is strict.
     */
    private boolean didMyPartnerWin() {

        Card partnerCard = getPartnerCard();
        Card adversaryHighestCard = getAdversaryHighestCard();

        return (adversaryHighestCard == null ? true
                : checkIfOneCardIsHigherThanTheOther(partnerCard, adversaryHighestCard));
    }

    /**
     * Returns on the first visible non-manilha that beats the best adversary card. With no
     * adversary card, any visible non-manilha qualifies.
     */
    private boolean doIHaveAnyCardThatIsNotManilhaThatWins() {
        Card adversaryCard = getAdversaryHighestCard();
        Card cardToCheck;

        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                cardToCheck = getCardViews()[i].getModelCard();
                if (!checkIfCardIsManilha(cardToCheck)) {
                    if (adversaryCard == null
                            || checkIfOneCardIsHigherThanTheOther(cardToCheck, adversaryCard)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The partner's card must be non-null. Only hand slots are tried, and a manilha in hand is
     * skipped even when it would beat the partner's card.
     */
    private boolean doIHaveHigherCardThanMyPartnerWhichIsNotManilha() {
        Card partnerCard = getPartnerCard();
        Card myCard;

        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                myCard = getCardViews()[i].getModelCard();
                if (checkIfOneCardIsHigherThanTheOther(myCard, partnerCard)
                        && !checkIfCardIsManilha(myCard)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the cards available to the player include both the club and the
     * heart manilhas
     */
    private boolean doIHaveHighestCouple() {

        // The two flags are set independently for each slot, so the order of the cards in the hand
        // does not matter.
        boolean heartsCard = false;
        boolean clubsCard = false;
        Card cardToCheck;

        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                cardToCheck = getCardViews()[i].getModelCard();
                if (checkIfCardIsManilha(cardToCheck)) {
                    if (cardToCheck.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) {
                        clubsCard = true;
                    } else if (cardToCheck.getSuit().ordinal() == Card.Suit.HEART.ordinal()) {
                        heartsCard = true;
                    }
                }
            }
        }

        return heartsCard && clubsCard;
    }

    private boolean doIHaveOneManilhaOfHighestCouple() {

        // Returns on the first visible club or heart manilha.
        Card cardToCheck;

        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                cardToCheck = getCardViews()[i].getModelCard();
                if (checkIfCardIsManilha(cardToCheck)) {
                    if (cardToCheck.getSuit().ordinal() == Card.Suit.CLUB.ordinal()
                            || cardToCheck.getSuit().ordinal() == Card.Suit.HEART.ordinal()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean doIHaveOneManilhaOfHighestCoupleAndSpade() {

        // Same as doIHaveOneManilhaOfHighestCouple, with the spade manilha also accepted.
        Card cardToCheck;

        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                cardToCheck = getCardViews()[i].getModelCard();
                if (checkIfCardIsManilha(cardToCheck)) {
                    if (cardToCheck.getSuit().ordinal() == Card.Suit.CLUB.ordinal()
                            || cardToCheck.getSuit().ordinal() == Card.Suit.HEART.ordinal()
                            || cardToCheck.getSuit().ordinal() == Card.Suit.SPADE.ordinal()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean doIStartTheRound() {
        return m_startThePlayingRound;
    }

    private boolean firstRoundDraw() {
        return m_firstRoundDraw;
    }

    /**
     * The round number comes from shared state and must be 1 to 3. Any other value leaves
     * m_cardToPlay at 4, so play() moves no card.
     */
    private void fourPlayersAI() {

        switch (SharedTypes.playingRoundNumber.get()) {
            case 1:
                fourPlayersAIRoundOne();
                break;
            case 2:
                fourPlayersAIRoundTwo();
                break;
            case 3:
                fourPlayersAIRoundThree();
                break;
            default:
                break;
        }
    }

    private void fourPlayersAIRoundOne() {

        // Four players AI, first round: the decision depends on whether the partner
        // and the adversaries have already played, and on the strength of the hand

        if (amITheLastOneToPlayFromMyTeam()) {
            // The partner has already played. This branch is for the last seat of the table, where
            // every card is known before choosing.
            if (amITheLastOneToPlayOnTheRound()) {
                // The partner is winning, so this seat keeps its strength: it asks for truco with
                // a strong hand and otherwise throws its lowest card.
                if (didMyPartnerWin()) {
                    if (twoManilhaCards(false)) {
                        if (canIAskForTruco()) {
                            AskForTruco();
                        } else {
                            m_cardToPlay = getLowestCard();
                        }
                    } else if (twoHighCards(false)
                            || oneManilhaCard(false)) {
                        if (canIAskForTruco() && shouldIAskForTruco(70)) {
                            AskForTruco();
                        } else {
                            m_cardToPlay = getLowestCard();
                        }
                    } else {
                        m_cardToPlay = getLowestCard();
                    }
                } else if (didMyPartnerDraw()) {
                    // The partner tied the best adversary card. Holding a club or heart manilha is
                    // enough to ask outright; if asking is blocked, it wins with a non-manilha
                    // when it can.
                    if (doIHaveOneManilhaOfHighestCouple()) {
                        if (canIAskForTruco()) {
                            AskForTruco();
                        } else if (doIHaveAnyCardThatIsNotManilhaThatWins()) {
                            m_cardToPlay = getLowestCardThatWins();
                        } else {
                            m_cardToPlay = getLowestCard();
                        }
                    } else if (twoManilhaCards(false)) {
                        if (canIAskForTruco()) {
                            AskForTruco();
                        } else {
                            m_cardToPlay = getLowestCardThatWins();
                        }
                    } else if (twoHighCards(false)
                            || oneManilhaCard(false)) {
                        if (canIAskForTruco() && shouldIAskForTruco(70)) {
                            AskForTruco();
                        } else {
                            m_cardToPlay = getLowestCardThatWins();
                        }
                    } else {
                        if (canIWin()) {
                            m_cardToPlay = getLowestCardThatWins();
                        } else {
                            m_cardToPlay = getLowestCard();
                        }
                    }
                } else {
                    // The adversaries are ahead. It tries to take the round with the lowest card
                    // that still wins before it considers ties or bluffs.
                    if (canIWin()) {
                        if (twoManilhaCards(false)) {
                            if (canIAskForTruco()) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getLowestCardThatWins();
                            }
                        } else if (twoHighCards(false)
                                || oneManilhaCard(false)) {
                            if (canIAskForTruco() && shouldIAskForTruco(50)) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getLowestCardThatWins();
                            }
                        } else {
                            m_cardToPlay = getLowestCardThatWins();
                        }
                    } else {
                        // No card wins. A tie may still be possible, and strong cards left in hand
                        // raise the chance of asking for truco.
                        if (canIDraw()) {
                            if (oneHighAndManilhaCardThatDoesNotDraw(false)) {
                                if (canIAskForTruco()) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getDrawCard();
                                }
                            } else if (oneHighOrManilhaCardThatDoesNotDraw(false)) {
                                if (canIAskForTruco() && shouldIAskForTruco(20)) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getDrawCard();
                                }
                            } else {
                                m_cardToPlay = getDrawCard();
                            }
                        } else {
                            // Bluff: with no winning or tying card it asks 15% of the time, only
                            // when the club manilha is not visible on the table and the hand is
                            // still worth less than 3.
                            if (adversaryHasNotPlayedClubManilha()
                                    && canIAskForTruco()
                                    && shouldIAskForTruco(15)
                                    && SharedTypes.playingRoundValue.get() < 3) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getLowestCard();
                            }
                        }
                    }
                }
            } else {
                // The partner has played but one adversary has not. If the partner already used a
                // high card or a manilha, this seat plays low and leaves the round to that card.
                if (didMyPartnerWin()) {
                    if (didMyPartnerPlayHighOrManilhaCard()) {
                        m_cardToPlay = getLowestCard();
                    } else {
                        // The partner played a weak but winning card. With a strong hand it asks
                        // on an 80% roll while the hand is worth less than 3, and otherwise backs
                        // the partner with its cheapest high card.
                        if (twoHighCards(false) || twoManilhaCards(false)
                                || oneHighAndManilhaCard(false)) {
                            if (canIAskForTruco() && shouldIAskForTruco(80)
                                    && SharedTypes.playingRoundValue.get() < 3) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getLowestHighCard();
                            }
                        } else {
                            m_cardToPlay = getLowestCard();
                        }
                    }
                } else {
                    // The partner is not winning, so this seat tries to win itself, asking for
                    // truco when two manilhas, or a club or heart manilha plus a winning
                    // non-manilha, make that likely.
                    if (canIWin()) {
                        if (twoManilhaCards(false)) {
                            if (canIAskForTruco()) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getLowestCardThatWins();
                            }
                        } else if (doIHaveOneManilhaOfHighestCouple()
                                && doIHaveAnyCardThatIsNotManilhaThatWins()) {
                            if (canIAskForTruco()) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getLowestCardThatWins();
                            }
                        } else if (twoHighCards(false)
                                || oneHighAndManilhaCard(false)) {
                            if (canIAskForTruco() && shouldIAskForTruco(50)) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getLowestCardThatWins();
                            }
                        } else {
                            m_cardToPlay = getLowestCardThatWins();
                        }
                    } else {
                        // It can neither win nor beat the partner's result, so it ties when
                        // possible and otherwise discards its lowest card.
                        if (canIDraw()) {
                            m_cardToPlay = getDrawCard();
                        } else {
                            m_cardToPlay = getLowestCard();
                        }
                    }
                }
            }
        } else {
            // The partner has not played yet. This seat plays first for its team, and this branch
            // applies after at least one adversary card is on the table.
            if (adversaryAlreadyPlayed()) {
                // With a club or heart manilha and a winning non-manilha it asks, or plays its
                // best non-manilha and keeps the manilha.
                if (canIWin()) {
                    if (twoManilhaCards(false)) {
                        if (canIAskForTruco()) {
                            AskForTruco();
                        } else {
                            m_cardToPlay = getLowestCardThatWins();
                        }
                    } else if (doIHaveOneManilhaOfHighestCouple()
                            && doIHaveAnyCardThatIsNotManilhaThatWins()) {
                        if (canIAskForTruco()) {
                            AskForTruco();
                        } else {
                            m_cardToPlay = getHighestCardWhichIsntManilha();
                        }
                    } else if (twoHighCards(false)
                            || oneHighAndManilhaCard(false)) {
                        if (canIAskForTruco() && shouldIAskForTruco(50)) {
                            AskForTruco();
                        } else {
                            m_cardToPlay = getLowestCardThatWins();
                        }
                    } else {
                        m_cardToPlay = getLowestCardThatWins();
                    }
                } else {
                    if (canIDraw()) {
                        m_cardToPlay = getDrawCard();
                    } else {
                        m_cardToPlay = getLowestCard();
                    }
                }
            } else {
                // No adversary card yet, so this seat leads the table. The choice depends only on
                // the hand, whose patterns are checked from weakest to strongest.
                if (twoLowCards(false)) {
                    if (oneHighCard(false)) {
                        m_cardToPlay = getHighestCard();
                    } else {
                        m_cardToPlay = getLowestCard();
                    }
                } else if (twoMediumCards(false)) {
                    if (oneHighCard(false)) {
                        m_cardToPlay = getHighestCard();
                    } else {
                        m_cardToPlay = getLowestCard();
                    }
                } else if (twoHighCards(false)) {
                    // Two high cards plus a manilha. Holding a club or heart manilha, it asks at
                    // 35% or leads a high card and keeps the manilha; otherwise it asks at 25% or
                    // leads its best manilha.
                    if (oneManilhaCard(false)) {
                        if (doIHaveOneManilhaOfHighestCouple()) {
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
                        m_cardToPlay = getHighestCard();
                    }
                } else if (threeManilhaCards(false)) {
                    // Three manilhas always ask when allowed, and otherwise lead the weakest of
                    // them.
                    if (canIAskForTruco()) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getLowestManilha();
                    }
                } else if (twoManilhaCards(false)) {
                    // Two manilhas ask at 60%, and otherwise lead the best manilha that is not the
                    // club one, keeping the club manilha in hand.
                    if (canIAskForTruco() && shouldIAskForTruco(60)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestManilhaWhichIsntClubs();
                    }
                } else if (oneHighAndManilhaCard(false)) {
                    // A high card and a manilha ask at 10%, and otherwise lead the high card.
                    if (canIAskForTruco() && shouldIAskForTruco(10)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCardWhichIsntManilha();
                    }
                } else {
                    m_cardToPlay = getHighestCard();
                }
            }
        }

    }

    private void fourPlayersAIRoundThree() {

        // Four players AI, third round: only one card is left, so the decision is
        // mostly about asking for truco and whether the card is played face down

        if (amITheLastOneToPlayFromMyTeam()) {
            // This case, your teammate played before you
            if (amITheLastOneToPlayOnTheRound()) {
                // The partner is winning the last round, so the remaining card is played as is;
                // with one card left, getHighestCard returns that slot.
                if (didMyPartnerWin()) {
                    m_cardToPlay = getHighestCard();
                } else {
                    // A card that wins the last round asks for truco whenever that is allowed.
                    if (canIWin()) {
                        if (canIAskForTruco()) {
                            AskForTruco();
                        } else {
                            m_cardToPlay = getHighestCard();
                        }
                    } else {
                        // The card cannot win. It bluffs only while the club manilha is not on the
                        // table; a won first round with a possible tie asks outright, otherwise on
                        // a 30% roll while the hand is worth less than 3.
                        if (adversaryHasNotPlayedClubManilha()) {
                            if (didIWinTheFirstRound()) {
                                if (canIDraw()) {
                                    if (canIAskForTruco()) {
                                        AskForTruco();
                                    } else {
                                        m_cardToPlay = getHighestCard();
                                    }
                                } else {
                                    if (canIAskForTruco() && shouldIAskForTruco(30)
                                            && SharedTypes.playingRoundValue.get() < 3) {
                                        AskForTruco();
                                    } else {
                                        m_cardToPlay = getHighestCard();
                                    }
                                }
                            } else {
                                if (canIAskForTruco() && shouldIAskForTruco(30)
                                        && SharedTypes.playingRoundValue.get() < 3) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getHighestCard();
                                }
                            }
                        } else {
                            // Against the club manilha the card is played face down.
                            m_cardToPlay = getHighestCard();
                            m_playHidden = true;
                        }
                    }
                }
            } else {
                // The partner played, but an adversary is still to play after this seat.
                if (didMyPartnerWin()) {
                    // The partner's strong card is winning, so this seat asks on an 80% roll and
                    // otherwise just plays.
                    if (didMyPartnerPlayHighOrManilhaCard()) {
                        if (canIAskForTruco() && shouldIAskForTruco(80)) {
                            AskForTruco();
                        } else {
                            m_cardToPlay = getHighestCard();
                        }
                    } else {
                        // The partner's card is winning but weak. A high card left in hand asks at
                        // 80%, a manilha always asks, and a weaker card asks at 30% while the hand
                        // is worth less than 3.
                        if (oneHighCard(false)) {
                            if (canIAskForTruco() && shouldIAskForTruco(80)) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getHighestCard();
                            }
                        } else {
                            if (oneManilhaCard(false)) {
                                if (canIAskForTruco()) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getHighestCard();
                                }
                            } else {
                                if (canIAskForTruco() && shouldIAskForTruco(30)
                                        && SharedTypes.playingRoundValue.get() < 3) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getHighestCard();
                                }
                            }
                        }
                    }
                } else {
                    // The partner is behind. A winning card asks at 70% after a won first round;
                    // otherwise the chance follows the card's class.
                    if (canIWin()) {
                        if (didIWinTheFirstRound()) {
                            if (canIAskForTruco() && shouldIAskForTruco(70)) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getHighestCard();
                            }
                        } else {
                            if (oneHighCard(false)) {
                                if (canIAskForTruco() && shouldIAskForTruco(80)) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getHighestCard();
                                }
                            } else if (oneManilhaCard(false)) {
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
                        // No winning card. After a won first round a tie asks at 70%; otherwise it
                        // bluffs at 30% only when the club manilha is not on the table and the
                        // hand is worth less than 3.
                        if (didIWinTheFirstRound()) {
                            if (canIDraw()) {
                                if (canIAskForTruco() && shouldIAskForTruco(70)) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getHighestCard();
                                }
                            } else {
                                if (adversaryHasNotPlayedClubManilha()
                                        && canIAskForTruco()
                                        && shouldIAskForTruco(30)
                                        && SharedTypes.playingRoundValue.get() < 3) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getHighestCard();
                                }
                            }
                        } else {
                            if (adversaryHasNotPlayedClubManilha()
                                    && canIAskForTruco()
                                    && shouldIAskForTruco(30)
                                    && SharedTypes.playingRoundValue.get() < 3) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getHighestCard();
                            }
                        }
                    }
                }
            }
        } else {
            // This seat plays first for its team after an adversary, and a low or medium card is
            // simply played.
            if (adversaryAlreadyPlayed()) {
                if (oneLowCard(false)) {
                    m_cardToPlay = getHighestCard();
                } else {
                    if (oneMediumCard(false)) {
                        m_cardToPlay = getHighestCard();
                    } else {
                        // A high card bluffs at 60% after a won first round and at 40% otherwise,
                        // both only when the club manilha is not on the table.
                        if (oneHighCard(false)) {
                            if (didIWinTheFirstRound()) {
                                if (adversaryHasNotPlayedClubManilha()
                                        && canIAskForTruco()
                                        && shouldIAskForTruco(60)) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getHighestCard();
                                }
                            } else {
                                if (adversaryHasNotPlayedClubManilha()
                                        && canIAskForTruco()
                                        && shouldIAskForTruco(40)) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getHighestCard();
                                }
                            }
                        } else {
                            // Neither low, medium nor high was counted, so it asks whenever the
                            // club manilha is absent and asking is allowed.
                            if (adversaryHasNotPlayedClubManilha() && canIAskForTruco()) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getHighestCard();
                            }
                        }
                    }
                }
            } else {
                // Leading the last round, it asks on a 60% roll with a high card and on an 80%
                // roll with a manilha, and otherwise just plays.
                if (oneHighCard(false)) {
                    if (canIAskForTruco() && shouldIAskForTruco(60)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else {
                    if (oneManilhaCard(false)) {
                        if (canIAskForTruco() && shouldIAskForTruco(80)) {
                            AskForTruco();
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

    private void fourPlayersAIRoundTwo() {

        // Four players AI, second round: the result of the first round decides
        // whether to fight for this round or to save the cards for the third one

        boolean playHiddenByDefault = true;

        // Where the ternary on didMyPartnerHideHisCard is used below, a partner's face-down card
        // makes this one go face up; otherwise playHiddenByDefault applies.
        if (amITheLastOneToPlayFromMyTeam()) {
            if (amITheLastOneToPlayOnTheRound()) {
                // The partner is winning the round, so this seat spends its lowest card.
                if (didMyPartnerWin()) {
                    m_cardToPlay = getLowestCard();

                } else {
                    // After a drawn first round this round decides the hand, so a winning card
                    // asks for truco whenever allowed.
                    if (firstRoundDraw()) {
                        if (canIWin()) {
                            // Then raise the truco
                            if (canIAskForTruco()) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getHighestCard();
                            }
                        } else {
                            // A tying card is played only when the partner has not tied already.
                            // Otherwise the lowest card goes.
                            if (canIDraw()
                                    && !didMyPartnerDraw()) {
                                m_cardToPlay = getDrawCard();
                            } else {
                                m_cardToPlay = getLowestCard();
                            }
                        }
                    } else {
                        // A winning card after a won first round asks at 85%. After a lost first
                        // round it wins with the cheapest card that still beats the adversary.
                        if (canIWin()) {
                            // Check if you won the first round
                            if (didIWinTheFirstRound()) {
                                if (canIAskForTruco() && shouldIAskForTruco(85)) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getHighestCard();
                                }
                            } else {
                                m_cardToPlay = getLowestCardThatWins();
                            }
                        } else {
                            // the adversaries won the round and you
                            // need to check if you won the first
                            if (didIWinTheFirstRound()) {
                                // The first round is won and the club manilha is not on the table.
                                // It throws the lowest card, face down when truco can still be
                                // asked and the partner did not hide his card.
                                if (adversaryHasNotPlayedClubManilha()) {
                                    m_cardToPlay = getLowestCard();
                                    if (!didMyPartnerHideHisCard()) {
                                        m_playHidden = canIAskForTruco();
                                    }
                                } else {
                                    // The club manilha is out. It still bluffs at 30% while the
                                    // hand is worth less than 3, and otherwise plays its lowest
                                    // card face down on a 50% roll.
                                    if (canIAskForTruco()
                                            && shouldIAskForTruco(30)
                                            && SharedTypes.playingRoundValue.get() < 3) {
                                        AskForTruco();
                                    } else {
                                        m_cardToPlay = getLowestCard();
                                        if (shouldIHideTheCard(50)) {
                                            m_playHidden = true;
                                        }
                                    }
                                }
                            } else {
                                // Lost first round and no winning card, so it plays low, face down
                                // half of the time.
                                m_cardToPlay = getLowestCard();
                                if (shouldIHideTheCard(50)) {
                                    m_playHidden = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // The partner played, but an adversary still follows this seat.
                if (didMyPartnerWin()) {
                    // The partner's strong card is winning. A manilha left in hand asks at 80%,
                    // and otherwise it plays its lowest card.
                    if (didMyPartnerPlayHighOrManilhaCard()) {
                        if (oneManilhaCard(false)) {
                            if (canIAskForTruco() && shouldIAskForTruco(80)) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getLowestCard();
                            }
                        } else {
                            // Played face down unless the partner's card is already hidden.
                            m_cardToPlay = getLowestCard();
                            m_playHidden = (didMyPartnerHideHisCard() ? false : playHiddenByDefault);
                        }
                    } else {
                        // After a drawn first round, a manilha in hand asks at 80%.
                        if (firstRoundDraw()) {
                            if (oneManilhaCard(false)) {
                                if (canIAskForTruco() && shouldIAskForTruco(80)) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getHighestCard();
                                }
                            } else {
                                // Don't waste the highest card if the partner's card is already higher
                                m_cardToPlay = getHighestCard();
                                // The comparison is with the partner's card, not an adversary's,
                                // because the partner is currently winning.
                                Card partnerCard = getPartnerCard();
                                Card myCard = getCardViews()[m_cardToPlay].getModelCard();

                                if (checkIfOneCardIsHigherThanTheOther(partnerCard, myCard)) {
                                    m_cardToPlay = getLowestCard();
                                }
                            }
                        } else {
                            // Check if you won the first round
                            if (didIWinTheFirstRound()) {
                                // Check if you have higher card than your partner
                                // which it is not manilha
                                if (doIHaveHigherCardThanMyPartnerWhichIsNotManilha()) {
                                    // Asks at 75%, and otherwise plays its best non-manilha,
                                    // keeping any manilha for the last round.
                                    if (canIAskForTruco() && shouldIAskForTruco(75)) {
                                        AskForTruco();
                                    } else {
                                        m_cardToPlay = getHighestCardWhichIsntManilha();
                                    }
                                } else {
                                    m_cardToPlay = getLowestCard();
                                    m_playHidden = (didMyPartnerHideHisCard() ? false : playHiddenByDefault);
                                }
                            } else {
                                // The first round was lost, so it plays its best card unless the
                                // partner's winning card already beats it.
                                m_cardToPlay = getHighestCard();
                                Card partnerCard = getPartnerCard();
                                Card myCard = getCardViews()[m_cardToPlay].getModelCard();

                                if (checkIfOneCardIsHigherThanTheOther(partnerCard, myCard)) {
                                    m_cardToPlay = getLowestCard();
                                }
                            }
                        }
                    }
                } else {
                    // The partner is behind. After a won first round a winning card asks at 90%,
                    // or wins with the cheapest winning card; otherwise it leads its highest card.
                    if (canIWin()) {
                        if (didIWinTheFirstRound()) {
                            if (canIAskForTruco() && shouldIAskForTruco(90)) {
                                AskForTruco();
                            } else {
                                m_cardToPlay = getLowestCardThatWins();
                            }
                        } else {
                            m_cardToPlay = getHighestCard();
                        }
                    } else {
                        // No winning card. After a won first round it ties if possible, or bluffs
                        // at 30% while the hand is worth less than 3; otherwise it plays low, face
                        // down unless the partner hid his card.
                        if (didIWinTheFirstRound()) {
                            if (canIDraw()) {
                                m_cardToPlay = getDrawCard();
                            } else {
                                if (canIAskForTruco()
                                        && shouldIAskForTruco(30)
                                        && SharedTypes.playingRoundValue.get() < 3) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getLowestCard();
                                    m_playHidden = (didMyPartnerHideHisCard() ? false : playHiddenByDefault);
                                }
                            }
                        } else {
                            m_cardToPlay = getLowestCard();
                            m_playHidden = (didMyPartnerHideHisCard() ? false : playHiddenByDefault);
                        }
                    }
                }
            }
        } else {
            // This seat plays first for its team in this round, and an adversary card is already
            // down.
            if (adversaryAlreadyPlayed()) {
                // Check if you can win
                if (canIWin()) {
                    // Check if you won the first round
                    if (didIWinTheFirstRound()) {
                        // After a won first round it wins with a card that is not an ace, high or
                        // manilha when it has one, and otherwise plays its lowest card.
                        m_cardToPlay = getLowestCardThatIsNotHighManilhaOrAceThatWinsElseGetLowestCard();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else {
                    // No winning card. It ties when possible, and otherwise plays low, face down
                    // on a 50% roll.
                    if (canIDraw()) {
                        m_cardToPlay = getDrawCard();
                    } else {
                        m_cardToPlay = getLowestCard();
                        if (shouldIHideTheCard(50)) {
                            m_playHidden = true;
                        }
                    }
                }
            } else {
                // Leading the second round. After a won first round it plays low, face down when
                // truco can still be asked; after a lost one it leads high.
                if (twoLowCards(false)) {
                    // If you won the first round
                    if (didIWinTheFirstRound()) {
                        m_cardToPlay = getLowestCard();
                        m_playHidden = canIAskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else {
                    // Check for two medium cards
                    if (twoMediumCards(false)) {
                        // After a won first round, two medium cards lead the best card below an
                        // ace.
                        if (didIWinTheFirstRound()) {
                            m_cardToPlay = getHighestCardBelowAce();
                        } else {
                            m_cardToPlay = getHighestCard();
                        }
                    } else {
                        // Check if you have two high cards
                        if (twoHighCards(false)) {
                            // If you won the first round
                            if (didIWinTheFirstRound()) {
                                // Two high cards after a won first round ask at 75%, and otherwise
                                // keep them back and lead the lowest card.
                                if (canIAskForTruco() && shouldIAskForTruco(75)) {
                                    AskForTruco();
                                } else {
                                    m_cardToPlay = getLowestCard();
                                }
                            } else {
                                m_cardToPlay = getHighestCard();
                            }
                        }
                        // Otherwise, check if you have two manilhas
                        else {
                            // Two manilhas ask at 85% after a won first round and at 50% after a
                            // lost one.
                            if (twoManilhaCards(false)) {
                                // If you won the first round
                                if (didIWinTheFirstRound()) {
                                    if (canIAskForTruco() && shouldIAskForTruco(85)) {
                                        AskForTruco();
                                    } else {
                                        m_cardToPlay = getLowestCard();
                                    }
                                } else {
                                    if (canIAskForTruco() && shouldIAskForTruco(50)) {
                                        AskForTruco();
                                    } else {
                                        m_cardToPlay = getHighestCard();
                                    }
                                }
                            }
                            else {
                                // Checks for high and manilha cards
                                if (oneHighAndManilhaCard(false)) {
                                    // Check if you won the first round
                                    if (didIWinTheFirstRound()) {
                                        // A high card plus a manilha ask at 60% after a won first
                                        // round, and otherwise lead the high card and keep the
                                        // manilha.
                                        if (canIAskForTruco() && shouldIAskForTruco(60)) {
                                            AskForTruco();
                                        } else {
                                            m_cardToPlay = getHighestCardWhichIsntManilha();
                                        }
                                    } else {
                                        m_cardToPlay = getHighestCard();
                                    }
                                }
                                // Otherwise, check if you have one manilha
                                else {
                                    if (oneManilhaCard(false)) {
                                        // Check if you won the first round
                                        if (didIWinTheFirstRound()) {
                                            if (canIAskForTruco() && shouldIAskForTruco(65)) {
                                                AskForTruco();
                                            } else {
                                                m_cardToPlay = getLowestCard();
                                                // Face down only while truco can still be asked.
                                                m_playHidden = canIAskForTruco();
                                            }
                                        } else {
                                            m_cardToPlay = getHighestCard();
                                        }
                                    } else {
                                        // No strong card. After a won first round it plays low,
                                        // face down on a 60% roll; after a lost one it leads high.
                                        if (didIWinTheFirstRound()) {
                                            m_cardToPlay = getLowestCard();
                                            if (shouldIHideTheCard(60)) {
                                                m_playHidden = true;
                                            } else {
                                                m_playHidden = false;
                                            }
                                        } else {
                                            m_cardToPlay = getHighestCard();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Pools this player's three slots with the partner's three and decides by counts, from surest
     * to weakest. The answer goes to the shared maoOnzeDecision, and m_Quit is set whenever the
     * answer is to flee. All six slots are read whatever their visibility, so full hands are
     * expected. Example: two high cards and one medium with no manilha accept on a 70% roll.
     */
    public void fourPlayersMaoOnze(AIPlayerController yourPartner) {
        // Variables that count the value of the team cards
        int nManilha = 0;
        int nHigh = 0;
        int nMedium = 0;
        int nLow = 0;
        // Iterator for the cards
        int i;
        Card myCard;
        Card partnerCard;

        // Classify both your cards and your partner's cards
        for (i = 0; i < 3; ++i) {
            myCard = getCardViews()[i].getModelCard();
            partnerCard = yourPartner.getCardViews()[i].getModelCard();

            // Each card goes into at most one class, tested manilha first, so a manilha is never
            // also counted as high.
            if (checkIfCardIsManilha(myCard)) {
                ++nManilha;
            } else if (checkIfCardIsHigh(myCard)) {
                ++nHigh;
            } else if (checkIfCardIsMedium(myCard)) {
                ++nMedium;
            } else if (checkIfCardIsLow(myCard)) {
                ++nLow;
            }

            if (checkIfCardIsManilha(partnerCard)) {
                ++nManilha;
            } else if (checkIfCardIsHigh(partnerCard)) {
                ++nHigh;
            } else if (checkIfCardIsMedium(partnerCard)) {
                ++nMedium;
            } else if (checkIfCardIsLow(partnerCard)) {
                ++nLow;
            }

        }

        // Any combination of at least two manilhas with one other card accepts, and so does one
        // manilha with a high card.
        if (nManilha >= 3) {
            SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);
        } else if (nManilha >= 2
                && nHigh >= 1) {
            SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);

        } else if (nManilha >= 2
                && nMedium >= 1) {
            SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);

        } else if (nManilha >= 2
                && nLow >= 1) {
            SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);

        } else if (nManilha >= 1
                && nHigh >= 1) {
            SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);

        } else if (nHigh >= 3) {
            SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);

        } else if (nHigh >= 2
                && nMedium >= 1) {
            // shouldIAskForTruco serves here only as a percentage roll: 70% accept, else flee.
            if (shouldIAskForTruco(70)) {
                SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);
            } else {
                m_Quit = true;
                SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);
            }
        } else if (nHigh >= 2) {
            if (shouldIAskForTruco(30)) {
                SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);
            } else {
                m_Quit = true;
                SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);
            }
        } else {
            // No pair of strong cards. The remaining tests look at how many of the six cards are
            // medium. Example: five medium cards accept, while four medium and two low flee.
            if (nMedium >= 5) {
                SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);

            } else if (nMedium >= 4
                    && nLow >= 2) {
                m_Quit = true;
                SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);
            } else if (nMedium >= 4
                    && (nHigh >= 2
                    || nManilha >= 2)) {
                SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);

            } else {
                m_Quit = true;
                SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);
            }
        }

    }

    /**
     * Answers from the whole hand including the table card, checked from weakest pattern to
     * strongest, with a percentage roll at most steps. Two manilhas always raise.
     */
    public int fourPlayersTrucoRoundOne() {

        int response;

        // Two low cards accept on a 60% roll only when a high card or manilha is also held;
        // otherwise they flee.
        if (twoLowCards(true)) {
            if (oneHighOrManilhaCard(true)) {
                if (shouldIAskForTruco(60)) {
                    response = TRUCO_ACCEPT;
                } else {
                    response = TRUCO_FLEE;
                }
            } else {
                response = TRUCO_FLEE;
            }
        } else if (twoMediumCards(true)) {
            if (oneLowCard(true)) {
                if (shouldIAskForTruco(60)) {
                    response = TRUCO_ACCEPT;
                } else {
                    response = TRUCO_FLEE;
                }
            } else {
                if (oneHighOrManilhaCard(true)) {
                    if (shouldIAskForTruco(70)) {
                        response = TRUCO_ACCEPT;
                    } else {
                        response = TRUCO_FLEE;
                    }
                } else {
                    if (shouldIAskForTruco(65)) {
                        response = TRUCO_ACCEPT;
                    } else {
                        response = TRUCO_FLEE;
                    }
                }
            }
        } else if (twoHighCards(true)) {
            // Two high cards plus a manilha accept on a 70% roll and raise otherwise. Two or three
            // high cards alone accept at 70% or 75% and otherwise flee.
            if (oneManilhaCard(true)) {
                if (shouldIAskForTruco(70)) {
                    response = TRUCO_ACCEPT;
                } else {
                    response = TRUCO_RAISE;
                }
            } else {
                if (threeHighCards(true)) {
                    if (shouldIAskForTruco(75)) {
                        response = TRUCO_ACCEPT;
                    } else {
                        response = TRUCO_FLEE;
                    }
                } else {
                    if (shouldIAskForTruco(70)) {
                        response = TRUCO_ACCEPT;
                    } else {
                        response = TRUCO_FLEE;
                    }
                }
            }
        } else if (twoManilhaCards(true)) {
            response = TRUCO_RAISE;
        } else if (oneHighAndManilhaCard(true)) {
            if (shouldIAskForTruco(60)) {
                response = TRUCO_ACCEPT;
            } else {
                response = TRUCO_RAISE;
            }
        } else if (oneManilhaCard(true)) {
            if (shouldIAskForTruco(50)) {
                response = TRUCO_ACCEPT;
            } else {
                response = TRUCO_FLEE;
            }
        } else {
            // No pattern matched, so it accepts only on a 15% roll.
            if (shouldIAskForTruco(15)) {
                response = TRUCO_ACCEPT;
            } else {
                response = TRUCO_FLEE;
            }
        }

        return response;
    }

    /**
     * Answers a truco request on the third round of a four players match.
     *
     * @return the response from player
     */
    public int fourPlayersTrucoRoundThree() {

        // Starts at flee, so any path that assigns nothing flees.
        int response = TRUCO_FLEE;
        // Null while the partner has not played.
        Card partnerCard = getPartnerCard();

        // Flee when the card already played by this team can no longer win the round
        if (getCardViews()[3].getModelCard() == null
                || getCardViews()[3].getVisibility() == View.INVISIBLE
                || partnerCard == null
                || canIStillWin()) {
            // The club manilha can't be beaten
            if (getCardViews()[3].getModelCard() != null
                    && getCardViews()[3].getVisibility() != View.INVISIBLE
                    && checkIfCardIsManilha(getCardViews()[3].getModelCard())
                    && getCardViews()[3].getModelCard().getSuit().ordinal() == Card.Suit.CLUB.ordinal()) {
                // A club manilha already on this player's table slot is accepted without a roll.
                response = TRUCO_ACCEPT;
            } else if (!amITheLastOneToPlayFromMyTeam()
                    || amITheLastOneToPlayOnTheRound()
                    || didMyPartnerWin()
                    || canIWin()) {
                // winFactor adds 25 to the accept chance for a low or medium card after a won
                // first round, and takes 25 off for a high card, where a failed roll raises.
                // Example: after a won first round a medium card accepts at 80%, and a high card
                // accepts at 45% and raises otherwise.
                int winFactor = 0;
                if (didIWinTheFirstRound()) {
                    winFactor = 25;
                }
                // Only when a hand card can still win, or a won first round meets a possible tie,
                // is the answer anything but flee. canIWin and canIDraw look only at cards still
                // in hand.
                if (canIWin()
                        || (didIWinTheFirstRound()
                        && canIDraw())) {
                    if (oneLowCard(true)) {
                        if (shouldIAskForTruco(winFactor + 30)) {
                            response = TRUCO_ACCEPT;
                        }
                    } else if (oneMediumCard(true)) {
                        if (shouldIAskForTruco(winFactor + 55)) {
                            response = TRUCO_ACCEPT;
                        }
                    } else if (oneHighCard(true)) {
                        if (shouldIAskForTruco(70 - winFactor)) {
                            response = TRUCO_ACCEPT;
                        } else {
                            response = TRUCO_RAISE;
                        }
                    } else {
                        // No low, medium or high card was counted, so it raises.
                        response = TRUCO_RAISE;
                    }
                }
            }
        }

        return response;
    }

    /**
     * Answers a truco request on the second round of a four players match.
     *
     * @return the response from player
     */
    public int fourPlayersTrucoRoundTwo() {
        int response = TRUCO_FLEE;

        Card partnerCard = getPartnerCard();
        CardView myTableCardView = getCardViews()[TABLE_CARDVIEW];

        // Flee when the card already played by this team can no longer win the round,
        // unless the first round was won
        if (myTableCardView.getModelCard() == null
                || myTableCardView.getVisibility() == View.INVISIBLE
                || partnerCard == null
                || didIWinTheFirstRound()
                || canIStillWin()) {
            // A club manilha on the table after a won first round is accepted outright.
            if (myTableCardView.getModelCard() != null
                    && myTableCardView.getVisibility() != View.INVISIBLE
                    && didIWinTheFirstRound()
                    && checkIfCardIsManilha(myTableCardView.getModelCard())
                    && myTableCardView.getModelCard().getSuit().ordinal() == Card.Suit.CLUB.ordinal()) {
                response = TRUCO_ACCEPT;
            } else {
                int winFactor = 0;
                if (didIWinTheFirstRound()) {
                    winFactor = 25;
                }

                // The same gate as in round three, except that a won first round also lets the
                // answer go ahead.
                if (!amITheLastOneToPlayFromMyTeam()
                        || amITheLastOneToPlayOnTheRound()
                        || didMyPartnerWin()
                        || didIWinTheFirstRound()
                        || canIWin()) {
                    // Two low cards accept at a flat 30%, ignoring winFactor. With winFactor 25,
                    // two medium cards accept at 80%, two high cards accept at 45% and raise
                    // otherwise, a high card with a manilha accepts at 60%, one manilha at 85% and
                    // one high card at 75%.
                    if (twoLowCards(true)) {
                        if (shouldIAskForTruco(30)) {
                            response = TRUCO_ACCEPT;
                        }
                    } else if (twoMediumCards(true)) {
                        if (shouldIAskForTruco(winFactor + 55)) {
                            response = TRUCO_ACCEPT;
                        }
                    } else if (twoHighCards(true)) {
                        if (shouldIAskForTruco(70 - winFactor)) {
                            response = TRUCO_ACCEPT;
                        } else {
                            response = TRUCO_RAISE;
                        }
                    } else if (twoManilhaCards(true)) {
                        response = TRUCO_RAISE;
                    } else if (oneHighAndManilhaCard(true)) {
                        if (shouldIAskForTruco(85 - winFactor)) {
                            response = TRUCO_ACCEPT;
                        } else {
                            response = TRUCO_RAISE;
                        }
                    } else if (oneManilhaCard(true)) {
                        if (shouldIAskForTruco(winFactor + 60)) {
                            response = TRUCO_ACCEPT;
                        }
                    } else if (oneHighCard(true)) {
                        if (shouldIAskForTruco(winFactor + 50)) {
                            response = TRUCO_ACCEPT;
                        }
                    } else {
                        if (shouldIAskForTruco(winFactor + 15)) {
                            response = TRUCO_ACCEPT;
                        }
                    }
                }
            }
        }

        return response;
    }

    /**
     * Returns null when no adversary card is visible.
     */
    private Card getAdversaryHighestCard() {

        Card advHighestCard = null;

        // With two players it reads seat 0's table slot.
        if (SharedTypes.numberOfPlayers.get() == 2) {
            advHighestCard = m_players[FST_POS_ON_TABLE].getCardViews()[TABLE_CARDVIEW].getModelCard();

            // A card played face down counts as no card played
            if (checkIfCardIsHidden(FST_POS_ON_TABLE, TABLE_CARDVIEW)) {
                advHighestCard = null;
            }
        } else {
            // With four players it takes the better of the two adversaries' visible table cards,
            // keeping the first on a tie because the higher test is strict. Face-down cards are
            // skipped, and a seat outside 1 to 3 gets null.
            switch (m_ArrayPos) {
                case 1:
                case 3:
                    // The adversaries are the first and the third players
                    advHighestCard = m_players[FST_POS_ON_TABLE].getCardViews()[TABLE_CARDVIEW].getModelCard();

                    // A card played face down counts as no card played
                    if (advHighestCard != null
                            && checkIfCardIsHidden(FST_POS_ON_TABLE, TABLE_CARDVIEW)) {
                        advHighestCard = null;
                    }

                    if (advHighestCard == null) {
                        advHighestCard = m_players[TRD_POS_ON_TABLE].getCardViews()[TABLE_CARDVIEW].getModelCard();

                        if (advHighestCard != null
                                && checkIfCardIsHidden(TRD_POS_ON_TABLE, TABLE_CARDVIEW)) {
                            advHighestCard = null;
                        }
                    } else {

                        // The first adversary's card is visible, so the second one replaces it
                        // only if it is visible and strictly higher.
                        Card advOtherCard = m_players[TRD_POS_ON_TABLE].getCardViews()[TABLE_CARDVIEW].getModelCard();

                        if (advOtherCard != null
                                && checkIfCardIsHidden(TRD_POS_ON_TABLE, TABLE_CARDVIEW)) {
                            advOtherCard = null;
                        }

                        // If advOtherCard is higher than advHighestCard
                        if (advOtherCard != null
                                && checkIfOneCardIsHigherThanTheOther(advOtherCard,
                                advHighestCard)) {
                            advHighestCard = advOtherCard;
                        }
                    }
                    break;
                case 2:
                    // The adversaries are the second and the fourth players
                    advHighestCard = m_players[SND_POS_ON_TABLE].getCardViews()[TABLE_CARDVIEW].getModelCard();

                    // A card played face down counts as no card played
                    if (advHighestCard != null
                            && checkIfCardIsHidden(SND_POS_ON_TABLE, TABLE_CARDVIEW)) {
                        advHighestCard = null;
                    }

                    if (advHighestCard == null) {
                        advHighestCard = m_players[FTH_POS_ON_TABLE].getCardViews()[TABLE_CARDVIEW].getModelCard();

                        if (advHighestCard != null
                                && checkIfCardIsHidden(FTH_POS_ON_TABLE, TABLE_CARDVIEW)) {
                            advHighestCard = null;
                        }
                    } else {

                        // Same comparison for seat 2, whose adversaries are seats 1 and 3.
                        Card advOtherCard = m_players[FTH_POS_ON_TABLE].getCardViews()[TABLE_CARDVIEW].getModelCard();

                        if (advOtherCard != null
                                && checkIfCardIsHidden(FTH_POS_ON_TABLE, TABLE_CARDVIEW)) {
                            advOtherCard = null;
                        }

                        // If advOtherCard is higher than advHighestCard
                        if (advOtherCard != null
                                && checkIfOneCardIsHigherThanTheOther(advOtherCard,
                                advHighestCard)) {
                            advHighestCard = advOtherCard;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return advHighestCard;
    }

    /**
     * This function returns the draw card
     *
     * @return the position of the card
     */
    private int getDrawCard() {

        // Returns the first visible slot that ties. With no tie, or no visible adversary card, it
        // falls back to the highest card.
        int i;
        Card advHighestCard = getAdversaryHighestCard();
        Card myCard;

        // You really have to verify if you have any draw card
        if (advHighestCard != null) {
            for (i = 0; i < 3; ++i) {
                if (cardAvailable(i)) {
                    myCard = getCardViews()[i].getModelCard();
                    if (checkIfOneCardIsEqualToTheOther(myCard, advHighestCard)) {
                        return i;
                    }
                }
            }
        }

        // If it could not get any card, simply get the highest card
        return getHighestCard();
    }

    /**
     * This function returns the draw card, preferring one that is not considered high nor manilha
     *
     * @return the card position on the array
     */
    private int getDrawCardThatIsntHighOrManilhaCard() {
        // Two passes: first a tie that is not high (ties already exclude manilhas), then any tie.
        // With no adversary card or no tie it returns the lowest card, unlike getDrawCard, which
        // falls back to the highest.
        int i;

        Card advHighestCard = getAdversaryHighestCard();
        Card myCard;

        // If there is no adversary card, get the lowest possible card
        if (advHighestCard == null) {
            return getLowestCard();
        } else {
            // Favours draw cards that are neither manilha nor high
            for (i = 0; i < 3; ++i) {
                if (cardAvailable(i)) {
                    myCard = getCardViews()[i].getModelCard();
                    if (checkIfOneCardIsEqualToTheOther(myCard, advHighestCard)
                            && (!checkIfCardIsManilha(myCard))
                            && (!checkIfCardIsHigh(myCard))) {
                        return i;
                    }
                }
            }
            for (i = 0; i < 3; ++i) {
                if (cardAvailable(i)) {
                    myCard = getCardViews()[i].getModelCard();
                    if (checkIfOneCardIsEqualToTheOther(myCard, advHighestCard)) {
                        return i;
                    }
                }
            }
        }

        // If it could not get any card, simply get the lowest card
        return getLowestCard();
    }

    /**
     * Starts from the first visible slot and scans later ones. A manilha beats any non-manilha,
     * the higher suit ordinal wins between manilhas, and the higher value wins otherwise; on equal
     * value the earlier slot is kept. With no visible slot it returns 0.
     */
    private int getHighestCard() {

        Card highestCard;
        int highestCardNumber = 0;

        // Finds one card available to player
        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                highestCardNumber = i;
                break;
            }
        }

        highestCard = getCardViews()[highestCardNumber].getModelCard();

        /** Finds the highest card */
        for (int i = highestCardNumber + 1; i < 3; ++i) {
            if (cardAvailable(i)) {
                Card cardToCheck = getCardViews()[i].getModelCard();
                if (checkIfCardIsManilha(highestCard)) {
                    if (checkIfCardIsManilha(cardToCheck)) {
                        // Check for the hierarchy of the manilhas in case both are manilhas
                        if (cardToCheck.getSuit().ordinal() > highestCard.getSuit().ordinal()) {
                            highestCard = cardToCheck;
                            highestCardNumber = i;
                        }
                    }
                } else {
                    // Check whether checkIfCardIsManilha(cardToCheck)
                    if (checkIfCardIsManilha(cardToCheck)) {
                        highestCard = cardToCheck;
                        highestCardNumber = i;
                    }
                    // Since we are comparing cards that are only its value, use the Card.CardValue ordinal
                    else if (cardToCheck.getValue().ordinal() > highestCard.getValue().ordinal()) {
                        highestCard = cardToCheck;
                        highestCardNumber = i;
                    }
                }
            }
        }

        return highestCardNumber;
    }

    /**
     * The first visible slot is taken as the start even if it is an ace or above. Later slots
     * replace it only when they are higher than it and lower than an ace.
     */
    private int getHighestCardBelowAce() {

        Card highestCard;
        int highestCardNumber = 0;

        // Finds one card available to player
        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                highestCardNumber = i;
                break;
            }
        }

        highestCard = getCardViews()[highestCardNumber].getModelCard();
        // A comparison card only. Its suit matters just when ACE is this hand's manilha value,
        // since it then ranks by suit against other manilhas.
        Card aceCard = new Card(Card.Suit.CLUB, Card.CardValue.ACE);
        Card myCard;

        /** Finds the highest card */
        for (int i = highestCardNumber + 1; i < 3; ++i) {
            if (cardAvailable(i)) {
                myCard = getCardViews()[i].getModelCard();
                // If myCard is higher than highestCard,
                // and myCard is lower than the ace card
                // Then it qualifies as the highest card
                if (checkIfOneCardIsHigherThanTheOther(myCard,
                        highestCard)
                        && checkIfOneCardIsLowerThanTheOther(myCard,
                        aceCard)) {
                    highestCardNumber = i;
                    highestCard = myCard;
                }
            }
        }

        return highestCardNumber;
    }

    /**
     * This function returns the highest card array position which isnt in the highest couple
     *
     * @return the card position on the array
     */
    private int getHighestCardWhichIsntInHighestCouple() {

        // Example: visible slots [club manilha, heart manilha] return slot 1, the heart one, and
        // [club manilha, any non-manilha] return the non-manilha's slot, because the second loop
        // never picks a club or heart manilha. Only when every visible card is a club or heart
        // manilha is one of them returned, with hearts preferred.
        Card highestCard = null;
        int highestCardNumber = -1;
        // Positions of the hearts and clubs manilhas found before any other card
        int firstExceptionCardNumber = -1;
        int secondExceptionCardNumber = -1;

        // Finds the first available card which is not a manilha of the highest couple
        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                highestCard = getCardViews()[i].getModelCard();
                highestCardNumber = i;

                if (!checkIfCardIsManilha(highestCard)
                        || (highestCard.getSuit().ordinal() != Card.Suit.CLUB.ordinal()
                        && highestCard.getSuit().ordinal() != Card.Suit.HEART.ordinal())) {
                    break;
                }

                if (highestCard.getSuit().ordinal() == Card.Suit.HEART.ordinal()) {
                    firstExceptionCardNumber = highestCardNumber;
                } else {
                    secondExceptionCardNumber = highestCardNumber;
                }
            }
        }

        // If only manilhas of the highest couple were found
        if (checkIfCardIsManilha(highestCard)
                && (highestCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal()
                || highestCard.getSuit().ordinal() == Card.Suit.HEART.ordinal())) {
            // Prefer the hearts manilha, falling back to the clubs one
            if (firstExceptionCardNumber == -1) {
                firstExceptionCardNumber = secondExceptionCardNumber;
            }
        }
        // Otherwise, look for the highest card outside the highest couple
        else {
            // Scans every other visible slot again, including earlier ones. The earlier slots hold
            // only club or heart manilhas, which the tests below exclude.
            int lastCardCheckedNumber = highestCardNumber;

            Card cardToCheck;
            // Finds the highest card
            for (int i = 0; i < 3; ++i) {
                if (i != lastCardCheckedNumber && cardAvailable(i)) {
                    cardToCheck = getCardViews()[i].getModelCard();
                    if (checkIfCardIsManilha(highestCard)) {
                        // Only manilhas outside the highest couple are accepted
                        if (checkIfCardIsManilha(cardToCheck)
                                && (cardToCheck.getSuit().ordinal() != Card.Suit.HEART.ordinal())
                                && cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal()
                                && cardToCheck.getSuit().ordinal() > highestCard.getSuit().ordinal()
                                && (i != firstExceptionCardNumber)
                                && (i != secondExceptionCardNumber)) {
                            highestCard = cardToCheck;
                            highestCardNumber = i;
                        }
                    } else {
                        // Check whether checkIfCardIsManilha(cardToCheck)
                        if (checkIfCardIsManilha(cardToCheck)) {
                            // Discard clubs alongside hearts
                            if ((cardToCheck.getSuit().ordinal() != Card.Suit.HEART.ordinal()
                                    && cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal())) {
                                highestCard = cardToCheck;
                                highestCardNumber = i;
                            }
                        }
                        // Since we are comparing cards that are only its value, use the Card.CardValue ordinal
                        else if (cardToCheck.getValue().ordinal() > highestCard.getValue().ordinal()) {
                            highestCard = cardToCheck;
                            highestCardNumber = i;
                        }
                    }
                }
            }

            firstExceptionCardNumber = highestCardNumber;
        }

        return firstExceptionCardNumber;
    }

    /**
     * This function returns the highest card array position which isnt in the highest couple nor the spades
     *
     * @return the card position on the array
     */
    private int getHighestCardWhichIsntInHighestCoupleOrSpade() {

        // Same scheme as getHighestCardWhichIsntInHighestCouple with the spade manilha also set
        // aside. If only such manilhas are visible, it returns the spade one, then the heart one,
        // then the club one.
        Card highestCard = null;
        int highestCardNumber = -1;
        // Positions of the clubs, hearts and spades manilhas found before any other card
        int firstExceptionCardNumber = -1;
        int secondExceptionCardNumber = -1;
        int spadeExceptionCardNumber = -1;

        // Finds the first available card which is not a clubs, hearts or spades manilha
        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                highestCard = getCardViews()[i].getModelCard();
                highestCardNumber = i;

                if (!checkIfCardIsManilha(highestCard)
                        || (highestCard.getSuit().ordinal() != Card.Suit.CLUB.ordinal()
                        && highestCard.getSuit().ordinal() != Card.Suit.HEART.ordinal()
                        && highestCard.getSuit().ordinal() != Card.Suit.SPADE.ordinal())) {
                    break;
                }

                if (highestCard.getSuit().ordinal() == Card.Suit.SPADE.ordinal()) {
                    spadeExceptionCardNumber = highestCardNumber;
                } else if (highestCard.getSuit().ordinal() == Card.Suit.HEART.ordinal()) {
                    secondExceptionCardNumber = highestCardNumber;
                } else {
                    firstExceptionCardNumber = highestCardNumber;
                }
            }
        }

        // If only clubs, hearts or spades manilhas were found
        if (checkIfCardIsManilha(highestCard)
                && (highestCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal()
                || highestCard.getSuit().ordinal() == Card.Suit.HEART.ordinal()
                || highestCard.getSuit().ordinal() == Card.Suit.SPADE.ordinal())) {
            // Prefer the spades manilha, then the hearts one, then the clubs one
            if (spadeExceptionCardNumber == -1) {
                if (secondExceptionCardNumber != -1) {
                    spadeExceptionCardNumber = secondExceptionCardNumber;
                } else {
                    spadeExceptionCardNumber = firstExceptionCardNumber;
                }
            }
        }
        // Otherwise, look for the highest card outside those manilhas
        else {
            int lastCardCheckedNumber = highestCardNumber;

            Card cardToCheck;
            // Finds the highest card
            for (int i = 0; i < 3; ++i) {
                if (i != lastCardCheckedNumber && cardAvailable(i)) {
                    cardToCheck = getCardViews()[i].getModelCard();
                    if (checkIfCardIsManilha(highestCard)) {
                        // Only manilhas that are not clubs, hearts or spades are accepted
                        if (checkIfCardIsManilha(cardToCheck)
                                && (cardToCheck.getSuit().ordinal() != Card.Suit.HEART.ordinal())
                                && cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal()
                                && cardToCheck.getSuit().ordinal() != Card.Suit.SPADE.ordinal()
                                && cardToCheck.getSuit().ordinal() > highestCard.getSuit().ordinal()
                                && (i != firstExceptionCardNumber)
                                && (i != secondExceptionCardNumber)) {
                            highestCard = cardToCheck;
                            highestCardNumber = i;
                        }
                    } else {
                        // Check whether checkIfCardIsManilha(cardToCheck)
                        if (checkIfCardIsManilha(cardToCheck)) {
                            // Discard clubs, hearts and spades
                            if (cardToCheck.getSuit().ordinal() != Card.Suit.HEART.ordinal()
                                    && cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal()
                                    && cardToCheck.getSuit().ordinal() != Card.Suit.SPADE.ordinal()) {
                                highestCard = cardToCheck;
                                highestCardNumber = i;
                            }
                        }
                        // Since we are comparing cards that are only its value, use the Card.CardValue ordinal
                        else if (cardToCheck.getValue().ordinal() > highestCard.getValue().ordinal()) {
                            highestCard = cardToCheck;
                            highestCardNumber = i;
                        }
                    }
                }
            }

            spadeExceptionCardNumber = highestCardNumber;
        }

        return spadeExceptionCardNumber;
    }

    /**
     * This function returns the highest card array position which isnt manilha
     *
     * @return the card position on the array
     */
    private int getHighestCardWhichIsntManilha() {

        // Manilhas never replace the pick here. If no visible non-manilha exists, the start stays
        // at slot 0 whatever that slot holds.
        Card highestCard;
        int highestCardNumber = 0;

        // Finds the first card available to player which is not manilha
        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)
                    && !checkIfCardIsManilha(i)) {
                highestCardNumber = i;
                break;
            }
        }

        highestCard = getCardViews()[highestCardNumber].getModelCard();

        /** Finds the highest card */
        for (int i = highestCardNumber + 1; i < 3; ++i) {
            if (cardAvailable(i)) {
                Card cardToCheck = getCardViews()[i].getModelCard();
                if (!checkIfCardIsManilha(cardToCheck)
                        && cardToCheck.getValue().ordinal() > highestCard.getValue().ordinal()) {
                    // Since we are comparing cards that is only its value, use the Card.CardValue ordinal
                    highestCard = cardToCheck;
                    highestCardNumber = i;
                }
            }
        }

        return highestCardNumber;
    }

    /**
     * Starts from the first visible card of any kind. With no manilha in hand it returns that
     * first visible slot, because non-manilhas never replace one another here.
     */
    private int getHighestManilha() {

        Card highestManilha;
        int highestManilhaNumber = 0;

        // Finds one card available to player
        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                highestManilhaNumber = i;
                break;
            }
        }

        highestManilha = getCardViews()[highestManilhaNumber].getModelCard();

        /** Finds the highest manilha */
        for (int i = highestManilhaNumber + 1; i < 3; ++i) {
            if (cardAvailable(i)) {
                Card cardToCheck = getCardViews()[i].getModelCard();

                if (checkIfCardIsManilha(highestManilha)) {
                    if (checkIfCardIsManilha(cardToCheck)) {
                        // Check for the hierarchy of the manilhas in case both are manilhas
                        if (cardToCheck.getSuit().ordinal() > highestManilha.getSuit().ordinal()) {
                            highestManilha = cardToCheck;
                            highestManilhaNumber = i;
                        }
                    }
                } else {
                    // Check whether checkIfCardIsManilha(cardToCheck)
                    if (checkIfCardIsManilha(cardToCheck)) {
                        highestManilha = cardToCheck;
                        highestManilhaNumber = i;
                    }
                }
            }
        }

        return highestManilhaNumber;
    }

    /**
     * This routine aims at returning the highest manilha which isn't clubs
     *
     * @return the card position on the array
     */
    private int getHighestManilhaWhichIsntClubs() {

        // A club manilha is never chosen over another manilha. With no visible non-club manilha,
        // the start stays at slot 0 whatever that slot holds.
        Card highestManilha;
        int highestManilhaNumber = 0;

        // Finds one manilha available to player which is not clubs
        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)
                    && checkIfCardIsManilha(i) && getCardViews()[i].getModelCard().getSuit().ordinal() != Card.Suit.CLUB.ordinal()) {
                highestManilhaNumber = i;
                break;
            }
        }

        highestManilha = getCardViews()[highestManilhaNumber].getModelCard();

        /** Finds the highest manilha */
        for (int i = highestManilhaNumber + 1; i < 3; ++i) {
            if (cardAvailable(i)) {
                Card cardToCheck = getCardViews()[i].getModelCard();

                if (checkIfCardIsManilha(highestManilha)) {
                    if (checkIfCardIsManilha(cardToCheck)
                            && cardToCheck.getSuit().ordinal() > highestManilha.getSuit().ordinal()
                            && cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal()) {
                        // Check for the hierarchy of the manilhas in case both are manilhas
                        highestManilha = cardToCheck;
                        highestManilhaNumber = i;
                    }
                } else {
                    // Check whether checkIfCardIsManilha(cardToCheck)
                    // and it is not the club card in hands
                    if (checkIfCardIsManilha(cardToCheck)
                            && cardToCheck.getSuit().ordinal() != Card.Suit.CLUB.ordinal()) {
                        highestManilha = cardToCheck;
                        highestManilhaNumber = i;
                    }
                }
            }
        }

        return highestManilhaNumber;
    }

    /**
     * The lower test is strict, so ties keep the earlier slot. With no visible card the result is
     * 0.
     */
    private int getLowestCard() {

        int lowestCardNumber = 0;

        // Finds one card available to player
        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                lowestCardNumber = i;
                break;
            }
        }

        /** Finds the lowest card */
        Card myCard;

        Card lowestCard = getCardViews()[lowestCardNumber].getModelCard();

        for (int i = lowestCardNumber + 1; i < 3; ++i) {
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
     * This routine looks for a lower card that wins the adversary one and is
     * neither an ace, a high card nor manilha; otherwise the lowest card
     *
     * @return the position in the array
     */
    private int getLowestCardThatIsNotHighManilhaOrAceThatWinsElseGetLowestCard() {
        // Declaring the adversary card
        Card advHighestCard = getAdversaryHighestCard();
        Card lowestCard;

        // If there are no adversary cards, then returns the lowest card
        if (advHighestCard == null) {
            return getLowestCard();
        }

        int lowestCardNumber = 3;

        // Finds the first card available to player that wins and is
        // neither an ace, a high card nor manilha (3 means none was found)
        for (int i = 0; i < 3; ++i) {
            // Aces fall in the medium range, so the ace is excluded here explicitly, besides high
            // cards and manilhas.
            if (cardAvailable(i)
                    && checkIfOneCardIsHigherThanTheOther(getCardViews()[i].getModelCard(), advHighestCard)
                    && (getCardViews()[i].getModelCard().getValue().ordinal() != Card.CardValue.ACE.ordinal())
                    && (!checkIfCardIsHigh(i))
                    && (!checkIfCardIsManilha(i))) {
                lowestCardNumber = i;
                break;
            }
        }

        // Now, if no card qualifies, get the lowest card instead
        if (lowestCardNumber == 3) {
            return getLowestCard();
        }

        /** Finds the lowest card */
        Card myCard;

        lowestCard = getCardViews()[lowestCardNumber].getModelCard();

        // A later slot replaces the pick only if it also meets every filter and is lower than the
        // current pick.
        for (int i = lowestCardNumber + 1; i < 3; ++i) {
            if (cardAvailable(i)) {
                myCard = getCardViews()[i].getModelCard();
                // Here, it is specified that the card must be higher
                // than the advHighestCard and lower than lowestCard
                if (checkIfOneCardIsLowerThanTheOther(myCard, lowestCard)
                        && checkIfOneCardIsHigherThanTheOther(myCard,
                        advHighestCard)
                        && (myCard.getValue().ordinal() != Card.CardValue.ACE.ordinal())
                        && (!checkIfCardIsHigh(myCard))
                        && (!checkIfCardIsManilha(myCard))) {
                    lowestCard = myCard;
                    lowestCardNumber = i;
                }
            }
        }

        return lowestCardNumber;
    }

    /**
     * This routine decides what is the lowest card that wins the adversary one
     *
     * @return the position in the array
     */
    private int getLowestCardThatWins() {
        // Declaring the adversary card
        Card advHighestCard = getAdversaryHighestCard();
        Card lowestCard = null;
        int lowestCardNumber;

        // If there are no adversary cards, then returns the lowest card
        if (advHighestCard == null) {
            return getLowestCard();
        }

        // Walks the slots from 0 until a visible card beats the adversary card; reaching 3 means
        // none did. Example: with a winning manilha in slot 0 and a smaller winning card in slot
        // 1, the loop stops at 0 and the scan below moves to slot 1.
        lowestCardNumber = 0;

        /** Finds the first card that wins the adversary one */
        while (lowestCardNumber < 3) {
            if (cardAvailable(lowestCardNumber)) {
                lowestCard = getCardViews()[lowestCardNumber].getModelCard();
                if (checkIfOneCardIsHigherThanTheOther(lowestCard, advHighestCard)) {
                    break;
                }
            }
            ++lowestCardNumber;
        }

        // No card wins, so play the lowest one
        if (lowestCardNumber == 3) {
            return getLowestCard();
        }

        /** Finds the lowest card that wins */
        Card myCard;

        for (int i = lowestCardNumber + 1; i < 3; ++i) {
            if (cardAvailable(i)) {
                myCard = getCardViews()[i].getModelCard();
                // The card must be lower than the chosen one but still win the adversary one
                if (checkIfOneCardIsLowerThanTheOther(myCard,
                        lowestCard)
                        && checkIfOneCardIsHigherThanTheOther(myCard,
                        advHighestCard)) {
                    lowestCard = myCard;
                    lowestCardNumber = i;
                }
            }
        }

        return lowestCardNumber;
    }

    /**
     * Falls back to slot 0 when no visible high card exists, and only high cards can replace the
     * pick.
     */
    private int getLowestHighCard() {

        Card lowestHighCard;
        int lowestHighCardNumber = 0;

        // Finds the first high card available to player
        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)
                    && checkIfCardIsHigh(i)) {
                lowestHighCardNumber = i;
                break;
            }
        }

        lowestHighCard = getCardViews()[lowestHighCardNumber].getModelCard();

        /** Finds the lowest card which is high */
        Card myCard;

        for (int i = lowestHighCardNumber + 1; i < 3; ++i) {
            if (cardAvailable(i)
                    && checkIfCardIsHigh(i)) {
                myCard = getCardViews()[i].getModelCard();

                if (checkIfOneCardIsLowerThanTheOther(myCard,
                        lowestHighCard)) {
                    lowestHighCard = myCard;
                    lowestHighCardNumber = i;
                }
            }
        }

        return lowestHighCardNumber;
    }

    /**
     * With no manilha in hand it returns the first visible slot. Otherwise it returns the manilha
     * with the lowest suit ordinal.
     */
    private int getLowestManilha() {

        // Returns the lowest manilha (use the hierarchy)
        Card lowestManilha;
        int lowestManilhaNumber = 0;

        // Finds one card available to player
        for (int i = 0; i < 3; ++i) {
            if (cardAvailable(i)) {
                lowestManilhaNumber = i;
                break;
            }
        }

        lowestManilha = getCardViews()[lowestManilhaNumber].getModelCard();

        /** Finds the lowest manilha */
        for (int i = lowestManilhaNumber + 1; i < 3; ++i) {
            if (cardAvailable(i)) {
                Card cardToCheck = getCardViews()[i].getModelCard();

                if (checkIfCardIsManilha(lowestManilha)) {
                    if (checkIfCardIsManilha(cardToCheck)) {
                        // Check for the hierarchy of the manilhas in case both are manilhas
                        if (cardToCheck.getSuit().ordinal() < lowestManilha.getSuit().ordinal()) {
                            lowestManilha = cardToCheck;
                            lowestManilhaNumber = i;
                        }
                    }
                } else {
                    // Check whether checkIfCardIsManilha(cardToCheck)
                    if (checkIfCardIsManilha(cardToCheck)) {
                        lowestManilha = cardToCheck;
                        lowestManilhaNumber = i;
                    }
                }
            }
        }

        return lowestManilhaNumber;
    }

    /**
     * Null while the partner has not played. Seats outside 1 to 3 give index -1.
     */
    private Card getPartnerCard() {
        int partner = getPartnerPosition();
        return m_players[partner].getCardViews()[TABLE_CARDVIEW].getModelCard();
    }

    /**
     * Seat 1 pairs with 3 and seat 2 with 0, and any other seat gets -1.
     */
    private int getPartnerPosition() {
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
            default:
                break;
        }

        return partner;
    }

    /**
     * With four players the partner's controller is cast to AIPlayerController, so this path
     * expects the partner to be an AI, and a seat outside 1 to 3 leaves the partner null. Player
     * counts other than 2 or 4 write no decision.
     */
    public void getMaoOnzeDecision() {
        AIPlayerController yourPartner = null;
        switch (SharedTypes.numberOfPlayers.get()) {
            case 2:
                twoPlayersMaoOnze();
                break;
            case 4:
                switch (m_ArrayPos) {
                    case 1:
                        yourPartner = (AIPlayerController) m_players[3];
                        break;
                    case 2:
                        yourPartner = (AIPlayerController) m_players[0];
                        break;
                    case 3:
                        yourPartner = (AIPlayerController) m_players[1];
                        break;
                    default:
                        break;
                }
                fourPlayersMaoOnze(yourPartner);
                break;
            default:
                break;

        }
    }

    public boolean getQuit() {
        return m_Quit;
    }

    /**
     * Defaults to flee. With two players an unexpected round number also sets m_Quit, while with
     * four players it just flees.
     */
    public int getTrucoDecision() {
        int response = TRUCO_FLEE;

        if (SharedTypes.numberOfPlayers.get() == 2) {
            switch (SharedTypes.playingRoundNumber.get()) {
                case 1:
                    response = twoPlayersTrucoRoundOne();
                    break;
                case 2:
                    response = twoPlayersTrucoRoundTwo();
                    break;
                case 3:
                    response = twoPlayersTrucoRoundThree();
                    break;
                default:
                    m_Quit = true;
                    break;
            }
        } else {
            switch (SharedTypes.playingRoundNumber.get()) {
                case 1:
                    response = fourPlayersTrucoRoundOne();
                    break;
                case 2:
                    response = fourPlayersTrucoRoundTwo();
                    break;
                case 3:
                    response = fourPlayersTrucoRoundThree();
                    break;
                default:
                    break;
            }
        }

        return response;
    }

    /**
     * Counts every card this player still has, the table card included, into one class each; here
     * anything that is not a manilha, high or medium counts as low. Rounds 1 and 2 look for pairs
     * and round 3 for a single card of a class. Example: a manilha and a low card in round 2 give
     * nManilha 1 and nHigh 0, which lands on TRUCO_HAND_MEDIUM.
     */
    public int getTrucoHandStatus() {
        int handStatus = TRUCO_HAND_VERY_STRONG;
        boolean cardPlayed;

        if (getCardViews()[3].getModelCard() != null) {
            cardPlayed = true;
        } else {
            cardPlayed = false;
        }

        int nManilha = 0;
        int nHigh = 0;
        int nMedium = 0;
        int nLow = 0;

        if (cardPlayed) {
            if (checkIfCardIsManilha(3)) {
                ++nManilha;
            } else if (checkIfCardIsHigh(3)) {
                ++nHigh;
            } else if (checkIfCardIsMedium(3)) {
                ++nMedium;
            } else {
                ++nLow;
            }
        }

        for (int slot = 0; slot < 3; ++slot) {
            if (cardAvailable(slot)) {
                if (checkIfCardIsManilha(slot)) {
                    ++nManilha;
                } else if (checkIfCardIsHigh(slot)) {
                    ++nHigh;
                } else if (checkIfCardIsMedium(slot)) {
                    ++nMedium;
                } else {
                    ++nLow;
                }
            }
        }

        switch (SharedTypes.playingRoundNumber.get()) {
            case 1:
            case 2:
                // Tested from strongest to weakest, so the first matching pattern wins.
                if (nManilha >= 2) {
                    // Really strong hand
                    handStatus = TRUCO_HAND_VERY_STRONG;
                } else if (nHigh >= 2
                        || (nHigh >= 1
                        && nManilha >= 1)) {
                    // Some strong hand
                    handStatus = TRUCO_HAND_STRONG;
                } else if (nMedium >= 2
                        || (nMedium >= 1
                        && nHigh >= 1)
                        || nManilha >= 1) {
                    // Medium hand - maximize your chances
                    handStatus = TRUCO_HAND_MEDIUM;
                } else if (nLow >= 2
                        || (nLow >= 1
                        && nMedium >= 1)) {
                    // Weak hand: fight to stay on the match
                    handStatus = TRUCO_HAND_WEAK;
                } else {
                    handStatus = TRUCO_HAND_MEDIUM;
                }
                break;
            case 3:
                if (nManilha == 1) {
                    handStatus = TRUCO_HAND_VERY_STRONG;
                } else if (nHigh == 1) {
                    handStatus = TRUCO_HAND_STRONG;
                } else if (nMedium == 1) {
                    handStatus = TRUCO_HAND_MEDIUM;
                } else if (nLow == 1) {
                    handStatus = TRUCO_HAND_WEAK;
                } else {
                    // No class counts exactly one. Example: a manilha on the table and another in
                    // hand give nManilha 2, which no test above matches.
                    handStatus = TRUCO_HAND_MEDIUM;
                }
                break;
            default:
                handStatus = TRUCO_HAND_MEDIUM;
                break;
        }

        return handStatus;
    }

    /**
     * Slot 3 counts whenever it holds a card, and hand slots only while visible. True only when
     * both a manilha and a high card are found.
     */
    private boolean oneHighAndManilhaCard(boolean includePlayedCard) {
        int max;
        if (includePlayedCard) {
            max = 4;
        } else {
            max = 3;
        }

        boolean highCard = false;
        boolean manilhaCard = false;

        for (int i = 0; i < max; ++i) {
            if (i == 3) {
                if (getCardViews()[3].getModelCard() != null) {
                    final Card myCard = getCardViews()[3].getModelCard();
                    if (checkIfCardIsManilha(myCard)) {
                        manilhaCard = true;
                    } else if (checkIfCardIsHigh(myCard)) {
                        highCard = true;
                    }
                }
            } else if (cardAvailable(i)) {
                final Card myCard = getCardViews()[i].getModelCard();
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
     * Verifies if there is both a high card and a manilha card which beat
     * the adversary one
     *
     * @param includePlayedCard is a flag which defines if the already played card should be
     *                          included as well or not
     * @return if it found both a high and a manilha card that beat the adversary card
     */
    private boolean oneHighAndManilhaCardThatDoesNotDraw(boolean includePlayedCard) {
        // Each card counts only when it strictly beats the best visible adversary card, so a tying
        // card is left out. With no adversary card, every high card and manilha counts.
        int max;
        if (includePlayedCard) {
            max = 4;
        } else {
            max = 3;
        }

        boolean highCard = false;
        boolean manilhaCard = false;
        Card advHighestCard = getAdversaryHighestCard();

        for (int i = 0; i < max; ++i) {
            if (i == 3) {
                if (getCardViews()[3].getModelCard() != null) {
                    final Card myCard = getCardViews()[3].getModelCard();
                    if (checkIfCardIsManilha(myCard)) {
                        if (advHighestCard == null) {
                            manilhaCard = true;
                        } else if (checkIfOneCardIsHigherThanTheOther(myCard,
                                advHighestCard)) {
                            manilhaCard = true;
                        }
                    } else if (checkIfCardIsHigh(myCard)) {
                        if (advHighestCard == null) {
                            highCard = true;
                        } else if (checkIfOneCardIsHigherThanTheOther(myCard,
                                advHighestCard)) {
                            highCard = true;
                        }
                    }
                }
            } else if (cardAvailable(i)) {
                final Card myCard = getCardViews()[i].getModelCard();
                if (checkIfCardIsManilha(myCard)) {
                    if (advHighestCard == null) {
                        manilhaCard = true;
                    } else if (checkIfOneCardIsHigherThanTheOther(myCard,
                            advHighestCard)) {
                        manilhaCard = true;
                    }
                } else if (checkIfCardIsHigh(myCard)) {
                    if (advHighestCard == null) {
                        highCard = true;
                    } else if (checkIfOneCardIsHigherThanTheOther(myCard,
                            advHighestCard)) {
                        highCard = true;
                    }
                }
            }
        }

        return (highCard && manilhaCard);
    }

    private boolean oneHighCard(boolean includePlayedCard) {
        return checkNumberOfHighCards(1, includePlayedCard);
    }

    /**
     * Tests the high range on the value directly instead of calling checkIfCardIsHigh. Because the
     * manilha test comes first, the result is the same as "manilha or high".
     */
    private boolean oneHighOrManilhaCard(boolean includePlayedCard) {
        int max;
        if (includePlayedCard) {
            max = 4;
        } else {
            max = 3;
        }

        for (int i = 0; i < max; ++i) {
            if (i == 3) {
                if (getCardViews()[3].getModelCard() != null) {
                    final Card myCard = getCardViews()[3].getModelCard();
                    if (checkIfCardIsManilha(myCard)
                            || (myCard.getValue().ordinal() > MEDIUM_CARDS
                            && myCard.getValue().ordinal() <= HIGH_CARDS)) {
                        return true;
                    }
                }
            } else if (cardAvailable(i)) {
                final Card myCard = getCardViews()[i].getModelCard();
                if (checkIfCardIsManilha(myCard)
                        || (myCard.getValue().ordinal() > MEDIUM_CARDS
                        && myCard.getValue().ordinal() <= HIGH_CARDS)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Verifies if there is a high or a manilha card which beats the adversary one
     *
     * @param includePlayedCard is a flag which defines if the already played card should be
     *                          included as well or not
     * @return if it found a high or manilha card that beats the adversary card
     */
    private boolean oneHighOrManilhaCardThatDoesNotDraw(boolean includePlayedCard) {
        // Like oneHighAndManilhaCardThatDoesNotDraw, but true when either kind beats the adversary
        // card.
        int max;
        if (includePlayedCard) {
            max = 4;
        } else {
            max = 3;
        }

        boolean highCard = false;
        boolean manilhaCard = false;
        Card advHighestCard = getAdversaryHighestCard();

        for (int i = 0; i < max; ++i) {
            if (i == 3) {
                if (getCardViews()[3].getModelCard() != null) {
                    final Card myCard = getCardViews()[3].getModelCard();
                    if (checkIfCardIsManilha(myCard)) {
                        if (advHighestCard == null) {
                            manilhaCard = true;
                        } else if (checkIfOneCardIsHigherThanTheOther(myCard,
                                advHighestCard)) {
                            manilhaCard = true;
                        }
                    } else if (checkIfCardIsHigh(myCard)) {
                        if (advHighestCard == null) {
                            highCard = true;
                        } else if (checkIfOneCardIsHigherThanTheOther(myCard,
                                advHighestCard)) {
                            highCard = true;
                        }
                    }
                }
            } else if (cardAvailable(i)) {
                final Card myCard = getCardViews()[i].getModelCard();
                if (checkIfCardIsManilha(myCard)) {
                    if (advHighestCard == null) {
                        manilhaCard = true;
                    } else if (checkIfOneCardIsHigherThanTheOther(myCard,
                            advHighestCard)) {
                        manilhaCard = true;
                    }
                } else if (checkIfCardIsHigh(myCard)) {
                    if (advHighestCard == null) {
                        highCard = true;
                    } else if (checkIfOneCardIsHigherThanTheOther(myCard,
                            advHighestCard)) {
                        highCard = true;
                    }
                }
            }
        }

        return (highCard || manilhaCard);
    }

    private boolean oneLowCard(boolean includePlayedCard) {
        return checkNumberOfLowCards(1, includePlayedCard);
    }

    private boolean oneManilhaCard(boolean includePlayedCard) {
        return checkNumberOfManilhas(1, includePlayedCard);
    }

    private boolean oneMediumCard(boolean includePlayedCard) {
        return checkNumberOfMediumCards(1, includePlayedCard);
    }

    /**
     * Resets the choice and the hiding flag each turn, so nothing carries over from the previous
     * one, and Mao de Ferro plays a random card. playerHasPlayed is set at the end whether a card
     * was moved or truco was asked; compareAndSet leaves it alone if AskForTruco already set it.
     */
    public void play() {
        // 4 means no card was chosen (e.g. truco was asked instead)
        m_cardToPlay = 4;
        m_playHidden = false;

        if (SharedTypes.isMaoFerro.get()) {
            randomCardAI();
        } else {
            switch (SharedTypes.numberOfPlayers.get()) {
                case 2:
                    twoPlayersAI();
                    break;
                case 4:
                    fourPlayersAI();
                    break;
                default:
                    break;
            }
        }

        if (m_cardToPlay != 4) {
            playCard();
        }

        SharedTypes.playerHasPlayed.compareAndSet(false, true);
    }

    /**
     * The hand slot is hidden first, so cardAvailable drops it, and its model card is then copied
     * to slot 3 with the hiding flag and shown on top. m_cardToPlay must be 0 to 2 here.
     */
    private void playCard() {
        // Move the chosen card from the hand to the table
        getCardViews()[m_cardToPlay].setAnimation(null);
        mSinglePlayerAIGameController.uiPlayerSetVisibility(m_WhatPlayerAmI, m_cardToPlay, View.INVISIBLE);
        mSinglePlayerAIGameController.uiPlayerSetCard(m_WhatPlayerAmI, 3, getCardViews()[m_cardToPlay].getModelCard());
        mSinglePlayerAIGameController.uiPlayerSetHidden(m_WhatPlayerAmI, 3, m_playHidden);
        mSinglePlayerAIGameController.uiPlayerBringToFront(m_WhatPlayerAmI, 3);
        mSinglePlayerAIGameController.uiPlayerSetVisibility(m_WhatPlayerAmI, 3, View.VISIBLE);
    }

    /**
     * Draws slot numbers 0 to 2 until a visible one comes up, so at least one card must remain in
     * hand or the loop never ends.
     */
    private void randomCardAI() {
        int randomCard;

        do {
            randomCard = m_random.nextInt(3);
        } while (!cardAvailable(randomCard));

        m_cardToPlay = randomCard;
    }

    public void setArrayPos(int positionToSet) {
        m_ArrayPos = positionToSet;
    }

    public void setCardVira(Card cardVira) {
        m_cardVira = cardVira;
    }

    public void setFirstRoundDraw(boolean draw) {
        m_firstRoundDraw = draw;
    }

    /**
     * The array reference is stored as given, so later changes to its elements are seen here.
     */
    public void setPlayers(PlayerController[] playersToSet) {
        m_players = playersToSet;
    }

    public void setQuit(boolean quit) {
        m_Quit = quit;
    }

    public void setStartTheRound(boolean did_I_Start_The_Playing_Round) {
        m_startThePlayingRound = did_I_Start_The_Playing_Round;
    }

    public void setWonFirstRound(boolean win) {
        m_wonFirstRound = win;
    }

    /**
     * @param chance percentage of returning true
     */
    private boolean shouldIAskForTruco(int chance) {
        // nextInt(100) + 1 ranges from 1 to 100, so chance is a percentage: 70 succeeds on 70 of
        // the 100 values, 100 always, and 0 never. Many decisions besides truco reuse it as a
        // plain percentage roll.
        return m_random.nextInt(100) + 1 <= chance;
    }

    /**
     * @param chance percentage of returning true
     */
    private boolean shouldIHideTheCard(int chance) {
        // Same roll as shouldIAskForTruco, used only to decide face-down plays.
        return m_random.nextInt(100) + 1 <= chance;
    }

    private boolean threeHighCards(boolean includePlayedCard) {
        return checkNumberOfHighCards(3, includePlayedCard);
    }

    private boolean threeManilhaCards(boolean includePlayedCard) {
        return checkNumberOfManilhas(3, includePlayedCard);
    }

    private boolean twoHighCards(boolean includePlayedCard) {
        return checkNumberOfHighCards(2, includePlayedCard);
    }

    private boolean twoLowCards(boolean includePlayedCard) {
        return checkNumberOfLowCards(2, includePlayedCard);
    }

    private boolean twoManilhaCards(boolean includePlayedCard) {
        return checkNumberOfManilhas(2, includePlayedCard);
    }

    private boolean twoMediumCards(boolean includePlayedCard) {
        return checkNumberOfMediumCards(2, includePlayedCard);
    }

    private void twoPlayersAI() {

        switch (SharedTypes.playingRoundNumber.get()) {
            case 1:
                twoPlayersAIRoundOne();
                break;
            case 2:
                twoPlayersAIRoundTwo();
                break;
            case 3:
                twoPlayersAIRoundThree();
                break;
            default:
                break;
        }
    }

    /**
     * When leading, the tutorial checks come first and script the move; otherwise the hand pattern
     * is tested from weakest to strongest.
     */
    private void twoPlayersAIRoundOne() {
        if (doIStartTheRound()) {
            SPGameScreenHandler mGameHandler = (SPGameScreenHandler) mSinglePlayerAIGameController.getGameScreenHandler();
            // The tutorial rounds script the AI moves
            if (mGameHandler.isInThirdRoundTutorial()) {
                AskForTruco();
            } else if (mGameHandler.isInFourthRoundTutorial()) {
                m_cardToPlay = getLowestCard();
            } else if (twoLowCards(false)) {
                m_cardToPlay = getHighestCard();
            } else if (twoMediumCards(false)) {
                if (doIHaveOneManilhaOfHighestCouple()) {
                    // Two rolls in a row: 40%, then 25% of the remaining 60%, so truco is asked
                    // about 55% of the time when allowed. Otherwise it leads its best card that is
                    // not a club or heart manilha.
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
            } else if (twoHighCards(false)) {
                // Two high cards with a club, heart or spade manilha ask at 80%, and otherwise
                // lead the best card outside those manilhas.
                if (doIHaveOneManilhaOfHighestCoupleAndSpade()) {
                    if (canIAskForTruco() && shouldIAskForTruco(80)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCardWhichIsntInHighestCoupleOrSpade();
                    }
                } else if (canIAskForTruco() && shouldIAskForTruco(25)) {
                    AskForTruco();
                } else {
                    m_cardToPlay = getHighestCard();
                }
            } else if (threeManilhaCards(false)) {
                if (canIAskForTruco()) {
                    AskForTruco();
                } else {
                    m_cardToPlay = getLowestManilha();
                }
            } else if (twoManilhaCards(false)) {
                // Holding both the club and heart manilhas always asks when allowed, or leads the
                // weaker of them. Other pairs ask at 90% or lead the best manilha.
                if (doIHaveHighestCouple()) {
                    if (canIAskForTruco()) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getLowestManilha();
                    }
                } else if (canIAskForTruco() && shouldIAskForTruco(90)) {
                    AskForTruco();
                } else {
                    m_cardToPlay = getHighestManilha();
                }
            } else {
                m_cardToPlay = getHighestCard();
            }
        } else {
            // Replying in round one: the tutorial comes first, then strength.
            SPGameScreenHandler mGameHandler = (SPGameScreenHandler) mSinglePlayerAIGameController.getGameScreenHandler();
            if (mGameHandler.isInFirstRoundTutorial()) {
                m_cardToPlay = getLowestCard();
            } else if (!twoHighCards(false) && !twoManilhaCards(false) && !oneHighAndManilhaCard(false)) {
                // Only one strong card. It wins or ties with a weaker card when possible, keeping
                // the strong one, and otherwise discards its lowest card.
                if (oneHighOrManilhaCard(false)) {
                    // Try to save the only strong card
                    if (canIWinWithoutHighOrManilhaCard()) {
                        if (canIAskForTruco() && shouldIAskForTruco(70)) {
                            AskForTruco();
                        } else {
                            m_cardToPlay = getLowestCardThatWins();
                        }
                    } else if (canIDrawWithoutHighOrManilhaCard()) {
                        if (canIAskForTruco() && shouldIAskForTruco(50)) {
                            AskForTruco();
                        } else {
                            m_cardToPlay = getDrawCardThatIsntHighOrManilhaCard();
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
            } else if (canIWin()) {
                // A strong hand that can win asks at 80%. Otherwise it ties when possible, asking
                // at 70%, and else plays its lowest card.
                if (canIAskForTruco() && shouldIAskForTruco(80)) {
                    AskForTruco();
                } else {
                    m_cardToPlay = getLowestCardThatWins();
                }
            } else if (canIDraw()) {
                if (canIAskForTruco() && shouldIAskForTruco(70)) {
                    AskForTruco();
                } else {
                    m_cardToPlay = getDrawCard();
                }
            } else {
                m_cardToPlay = getLowestCard();
            }
        }
    }

    private void twoPlayersAIRoundThree() {
        if (doIStartTheRound()) {
            // Leading the last round. A low card is simply played, a medium one asks at 40%, a
            // high one at 70%, and otherwise it always asks when allowed.
            if (oneLowCard(false)) {
                m_cardToPlay = getHighestCard();
            } else if (oneMediumCard(false)) {
                if (canIAskForTruco() && shouldIAskForTruco(40)) {
                    AskForTruco();
                } else {
                    m_cardToPlay = getHighestCard();
                }
            } else if (oneHighCard(false)) {
                if (canIAskForTruco() && shouldIAskForTruco(70)) {
                    AskForTruco();
                } else {
                    m_cardToPlay = getHighestCard();
                }
            } else if (canIAskForTruco()) {
                AskForTruco();
            } else {
                m_cardToPlay = getHighestCard();
            }
        } else if (canIWin()) {
            // Replying in the last round: a winning card always asks when allowed.
            if (canIAskForTruco()) {
                AskForTruco();
            } else {
                m_cardToPlay = getHighestCard();
            }
        } else if (didIWinTheFirstRound()) {
            // The first round is won, so a tie also takes the hand; it asks whenever allowed.
            if (canIDraw()) {
                if (canIAskForTruco()) {
                    AskForTruco();
                } else {
                    m_cardToPlay = getHighestCard();
                }
            } else {
                m_cardToPlay = getHighestCard();
            }
        } else if (adversaryHasNotPlayedClubManilha()
                && canIAskForTruco()
                && shouldIAskForTruco(40)
                && SharedTypes.playingRoundValue.get() < 3) {
            AskForTruco();
        } else {
            m_cardToPlay = getHighestCard();
        }
    }

    private void twoPlayersAIRoundTwo() {
        if (doIStartTheRound()) {
            // After a drawn first round, a manilha always asks when allowed, a high card asks at
            // 75%, and anything else at 20%.
            if (firstRoundDraw()) {
                if (oneManilhaCard(false)) {
                    if (canIAskForTruco()) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else if (oneHighCard(false)) {
                    if (canIAskForTruco() && shouldIAskForTruco(75)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else if (canIAskForTruco() && shouldIAskForTruco(20)) {
                    AskForTruco();
                } else {
                    m_cardToPlay = getHighestCard();
                }
            } else if (didIWinTheFirstRound()) {
                // After a won first round the ask chance grows with the hand: 20% for two low
                // cards, 50% for two medium, 85% for two high, 90% for one manilha and 70% for one
                // high card, while two manilhas always ask.
                if (twoLowCards(false)) {
                    if (canIAskForTruco() && shouldIAskForTruco(20)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else if (twoMediumCards(false)) {
                    if (canIAskForTruco() && shouldIAskForTruco(50)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else if (twoHighCards(false)) {
                    if (canIAskForTruco() && shouldIAskForTruco(85)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else if (twoManilhaCards(false)) {
                    if (canIAskForTruco()) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else if (oneManilhaCard(false)) {
                    if (canIAskForTruco() && shouldIAskForTruco(90)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else if (oneHighCard(false)) {
                    if (canIAskForTruco() && shouldIAskForTruco(70)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else {
                    m_cardToPlay = getHighestCard();
                }
            } else {
                // After a lost first round it just leads its highest card.
                m_cardToPlay = getHighestCard();
            }
        } else {
            // Replying in round two. The fifth-round tutorial scripts the highest card.
            SPGameScreenHandler mGameHandler = (SPGameScreenHandler) mSinglePlayerAIGameController.getGameScreenHandler();
            if (mGameHandler.isInFifthRoundTutorial()) {
                m_cardToPlay = getHighestCard();
            } else if (canIWin()) {
                if (firstRoundDraw()) {
                    // A roll of 100 always succeeds, so after a drawn first round it asks whenever
                    // allowed; the same holds after a won first round.
                    if (canIAskForTruco() && shouldIAskForTruco(100)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else if (didIWinTheFirstRound()) {
                    if (canIAskForTruco() && shouldIAskForTruco(100)) {
                        AskForTruco();
                    } else {
                        m_cardToPlay = getHighestCard();
                    }
                } else {
                    // After a lost first round it wins with the cheapest winning card.
                    m_cardToPlay = getLowestCardThatWins();
                }
            } else if (adversaryHasNotPlayedClubManilha()
                    && canIAskForTruco()
                    && shouldIAskForTruco(30)
                    && SharedTypes.playingRoundValue.get() < 3) {
                AskForTruco();
            } else {
                m_cardToPlay = getLowestCard();
            }
        }
    }

    /**
     * Decides from the three hand slots only, checked from weakest pattern to strongest, and every
     * flee sets m_Quit along with the shared decision. Example: two medium cards and a low one
     * accept only on a 30% roll.
     */
    public void twoPlayersMaoOnze() {

        if (twoLowCards(false)) {
            m_Quit = true;
            SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);

        } else if (twoMediumCards(false)) {
            if (oneLowCard(false)) {
                if (shouldIAskForTruco(30)) {
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);
                } else {
                    m_Quit = true;
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);
                }
            } else if (oneHighOrManilhaCard(false)) {
                if (shouldIAskForTruco(70)) {
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);
                } else {
                    m_Quit = true;
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);
                }
            } else {
                if (shouldIAskForTruco(50)) {
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);
                } else {
                    m_Quit = true;
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);
                }
            }
        } else if (twoHighCards(false)) {
            if (oneHighOrManilhaCard(false)) {
                SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);

            } else {
                if (shouldIAskForTruco(75)) {
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);
                } else {
                    m_Quit = true;
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);
                }
            }
        } else if (twoManilhaCards(false)) {
            SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);

        } else if (oneHighAndManilhaCard(false)) {
            SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);

        } else if (oneManilhaCard(false)) {
            if (oneMediumCard(false)) {
                if (shouldIAskForTruco(65)) {
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);
                } else {
                    m_Quit = true;
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);
                }
            } else {
                if (shouldIAskForTruco(40)) {
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_ACCEPT);
                } else {
                    m_Quit = true;
                    SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);
                }
            }
        } else {
            m_Quit = true;
            SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_FLEE);
        }

    }

    /**
     * Answers a truco request on the first round of a two players match.
     *
     * @return the response from player
     */
    public int twoPlayersTrucoRoundOne() {
        // Answers from the hand plus the table card, and every flee sets m_Quit. Only two manilhas
        // raise without a roll.
        int response = TRUCO_ACCEPT;

        if (twoLowCards(true)) {
            if (oneHighOrManilhaCard(true)) {
                if (shouldIAskForTruco(60)) {
                    response = TRUCO_ACCEPT;
                } else {
                    m_Quit = true;
                    response = TRUCO_FLEE;
                }
            } else {
                if (shouldIAskForTruco(20)) {
                    response = TRUCO_ACCEPT;
                } else {
                    m_Quit = true;
                    response = TRUCO_FLEE;
                }
            }
        } else if (twoMediumCards(true)) {
            if (oneLowCard(true)) {
                if (shouldIAskForTruco(60)) {
                    response = TRUCO_ACCEPT;
                } else {
                    m_Quit = true;
                    response = TRUCO_FLEE;
                }
            } else if (oneHighOrManilhaCard(true)) {
                if (shouldIAskForTruco(70)) {
                    response = TRUCO_ACCEPT;
                } else {
                    m_Quit = true;
                    response = TRUCO_FLEE;
                }
            } else {
                if (shouldIAskForTruco(65)) {
                    response = TRUCO_ACCEPT;
                } else {
                    m_Quit = true;
                    response = TRUCO_FLEE;
                }
            }
        } else if (twoHighCards(true)) {
            if (oneHighOrManilhaCard(true)) {
                if (shouldIAskForTruco(70)) {
                    response = TRUCO_ACCEPT;
                } else {
                    response = TRUCO_RAISE;
                }
            } else {
                if (shouldIAskForTruco(75)) {
                    response = TRUCO_ACCEPT;
                } else {
                    m_Quit = true;
                    response = TRUCO_FLEE;
                }
            }
        } else if (twoManilhaCards(true)) {
            response = TRUCO_RAISE;
        } else if (oneHighAndManilhaCard(true)) {
            if (shouldIAskForTruco(60)) {
                response = TRUCO_ACCEPT;
            } else {
                response = TRUCO_RAISE;
            }
        } else if (oneManilhaCard(true)) {
            if (shouldIAskForTruco(50)) {
                response = TRUCO_ACCEPT;
            } else {
                m_Quit = true;
                response = TRUCO_FLEE;
            }
        } else {
            // No pattern matched, so it accepts on a 15% roll.
            if (shouldIAskForTruco(15)) {
                response = TRUCO_ACCEPT;
            } else {
                m_Quit = true;
                response = TRUCO_FLEE;
            }
        }

        return response;
    }

    /**
     * Answers a truco request on the third round of a two players match.
     *
     * @return the response from player
     */
    public int twoPlayersTrucoRoundThree() {
        // Starts at raise, so a high card that fails its roll raises, and so does a hand matching
        // none of the low, medium or high tests.
        int response = TRUCO_RAISE;

        // A manilha already played decides the answer at once
        if (getCardViews()[3].getModelCard() != null) {
            if (checkIfCardIsManilha(getCardViews()[3].getModelCard())
                    && getCardViews()[3].getModelCard().getSuit().ordinal() == Card.Suit.CLUB.ordinal()) {
                return response;
            }
            // Any other manilha already on the table accepts without a roll.
            if (checkIfCardIsManilha(getCardViews()[3].getModelCard())
                    && getCardViews()[3].getModelCard().getSuit().ordinal() == Card.Suit.HEART.ordinal()) {
                return TRUCO_ACCEPT;
            }
            if (checkIfCardIsManilha(getCardViews()[3].getModelCard())
                    && getCardViews()[3].getModelCard().getSuit().ordinal() == Card.Suit.SPADE.ordinal()) {
                return TRUCO_ACCEPT;
            }
            if (checkIfCardIsManilha(getCardViews()[3].getModelCard())
                    && getCardViews()[3].getModelCard().getSuit().ordinal() == Card.Suit.DIAMOND.ordinal()) {
                return TRUCO_ACCEPT;
            }
        }

        // Example: after a won first round, a low card accepts at 35%, a medium one at 80% and a
        // high one at 45%.
        int winFactor = 0;

        if (didIWinTheFirstRound()) {
            winFactor = 25;
        }

        if (oneLowCard(true)) {
            if (shouldIAskForTruco(winFactor + 10)) {
                response = TRUCO_ACCEPT;
            } else {
                m_Quit = true;
                response = TRUCO_FLEE;
            }
        } else if (oneMediumCard(true)) {
            if (shouldIAskForTruco(winFactor + 55)) {
                response = TRUCO_ACCEPT;
            } else {
                m_Quit = true;
                response = TRUCO_FLEE;
            }
        } else if (oneHighCard(true)) {
            if (shouldIAskForTruco(70 - winFactor)) {
                response = TRUCO_ACCEPT;
            }
        }

        return response;
    }

    /**
     * Answers a truco request on the second round of a two players match.
     *
     * @return the response from player
     */
    public int twoPlayersTrucoRoundTwo() {
        // Starts at accept, so the tutorial path and the early returns accept unless changed.
        int response = TRUCO_ACCEPT;
        SPGameScreenHandler mGameHandler = (SPGameScreenHandler) mSinglePlayerAIGameController.getGameScreenHandler();

        // The second round tutorial always accepts
        if (!mGameHandler.isInSecondRoundTutorial()) {
            if (getCardViews()[3].getModelCard() != null) {
                // The club manilha can't be beaten
                if (checkIfCardIsManilha(getCardViews()[3].getModelCard())
                        && getCardViews()[3].getModelCard().getSuit().ordinal() == Card.Suit.CLUB.ordinal()) {
                    // A club manilha on the table raises after a won first round and accepts
                    // otherwise.
                    if (didIWinTheFirstRound()) {
                        response = TRUCO_RAISE;
                    }
                    return response;
                }
                // A heart manilha on the table accepts at once on an 80% roll after a won first
                // round, or on a 70% roll otherwise. A failed roll falls through to the counts
                // below.
                if (checkIfCardIsManilha(getCardViews()[3].getModelCard())
                        && getCardViews()[3].getModelCard().getSuit().ordinal() == Card.Suit.HEART.ordinal()
                        && (didIWinTheFirstRound() ? shouldIAskForTruco(80) : shouldIAskForTruco(70))) {
                    return response;
                }
            }

            // Example with winFactor 25: two low cards accept at 35%, two medium at 65%, two high
            // at 45% and raise otherwise, a high card with a manilha accepts at 60%, one manilha
            // at 75%, and anything else at 30%.
            int winFactor = 0;

            if (didIWinTheFirstRound()) {
                winFactor = 25;
            }

            if (twoLowCards(true)) {
                if (shouldIAskForTruco(winFactor + 10)) {
                    response = TRUCO_ACCEPT;
                } else {
                    m_Quit = true;
                    response = TRUCO_FLEE;
                }
            } else if (twoMediumCards(true)) {
                if (shouldIAskForTruco(winFactor + 40)) {
                    response = TRUCO_ACCEPT;
                } else {
                    m_Quit = true;
                    response = TRUCO_FLEE;
                }
            } else if (twoHighCards(true)) {
                if (shouldIAskForTruco(70 - winFactor)) {
                    response = TRUCO_ACCEPT;
                } else {
                    response = TRUCO_RAISE;
                }
            } else if (twoManilhaCards(true)) {
                response = TRUCO_RAISE;
            } else if (oneHighAndManilhaCard(true)) {
                if (shouldIAskForTruco(85 - winFactor)) {
                    response = TRUCO_ACCEPT;
                } else {
                    response = TRUCO_RAISE;
                }
            } else if (oneManilhaCard(true)) {
                if (shouldIAskForTruco(winFactor + 50)) {
                    response = TRUCO_ACCEPT;
                } else {
                    m_Quit = true;
                    response = TRUCO_FLEE;
                }
            } else {
                if (shouldIAskForTruco(winFactor + 5)) {
                    response = TRUCO_ACCEPT;
                } else {
                    m_Quit = true;
                    response = TRUCO_FLEE;
                }
            }
        }

        return response;
    }
}
