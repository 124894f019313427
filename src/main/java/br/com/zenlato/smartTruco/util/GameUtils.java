package br.com.zenlato.smartTruco.util;

import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

public class GameUtils {

    /**
     * Truco mineiro's fixed manilhas, strongest first: four of clubs, seven of hearts, ace of
     * spades, seven of diamonds. Their suits keep the suit order, so the suit still ranks them.
     */
    private static final Card[] MINEIRO_MANILHAS = {
            new Card(Card.Suit.CLUB, Card.CardValue.FOUR),
            new Card(Card.Suit.HEART, Card.CardValue.SEVEN),
            new Card(Card.Suit.SPADE, Card.CardValue.ACE),
            new Card(Card.Suit.DIAMOND, Card.CardValue.SEVEN)};

    private static TrucoType sTrucoType = TrucoType.PAULISTA;
    private static DeckType sDeckType = DeckType.DIRTY;

    /**
     * The rules the cards are compared by: set by the engine from the deck of the game it starts.
     */
    public static void setRules(TrucoType trucoType, DeckType deckType) {
        sTrucoType = trucoType;
        sDeckType = deckType;
    }

    public static TrucoType getTrucoType() {
        return sTrucoType;
    }
    
    /**
     * Ordinals of the upper bounds of the low, medium and high ranges. These rely on CardValue
     * being ordered from weakest to strongest.
     */
    public static final int WEAK_CARDS = Card.CardValue.SEVEN.ordinal();
    public static final int MEDIUM_CARDS = Card.CardValue.ACE.ordinal();
    public static final int HIGH_CARDS = Card.CardValue.THREE.ordinal();
    
    /**
     * Checks if one card is higher than the other.
     * 
     * @param cardToCheck the card you want to know if it's higher
     * @param cardToCompareAgainst the card you want to check if is higher against
     * @param turnedCard the turned card. This is needed because this card can creates a new
     *        highest card that is called "manilha", and the player should play based on this
     *        information also.
     * @return true if one card is higher than the other
     */
    public static boolean checkIfOneCardIsHigherThanTheOther(Card cardToCheck,
            Card cardToCompareAgainst, Card turnedCard) {
        // a > b is written as b < a, so all ordering logic lives in the lower-than method.
        return checkIfOneCardIsLowerThanTheOther(cardToCompareAgainst, cardToCheck, turnedCard);
    }
    
    /**
     * Checks if one card has the same value of the other.
     * 
     * @param cardToCheck the card you want to compare
     * @param cardToCompareAgainst the card you want to compare against
     * @param turnedCard the turned card. This is needed because this card can creates a new
     *        highest card that is called "manilha", and the player should play based on this
     *        information also.
     * @return true if one card has the same value of the other
     */
    public static boolean checkIfOneCardIsEqualToTheOther(Card cardToCheck,
            Card cardToCompareAgainst, Card turnedCard) {
        // Two cards are equal when neither beats the other. Two non-manilha cards of the same
        // value are equal whatever their suits.
        if ((checkIfOneCardIsHigherThanTheOther(cardToCheck, cardToCompareAgainst, turnedCard) == false)
                && (checkIfOneCardIsHigherThanTheOther(cardToCompareAgainst, cardToCheck, turnedCard) == false)) {
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Checks if one card is lower than the other.
     * 
     * @param cardToCheck the card you want to know if it's lower
     * @param cardToCompareAgainst the card you want to check if is lower against
     * @param turnedCard the turned card. This is needed because this card can creates a new
     *        highest card that is called "manilha", and the player should play based on this
     *        information also.
     * @return true if one card is lower than the other
     */
    public static boolean checkIfOneCardIsLowerThanTheOther(Card cardToCheck,
            Card cardToCompareAgainst, Card turnedCard) {
        
        // Starts as "lower" and is cleared when cardToCheck wins or ties. For example, a
        // non-manilha against a manilha stays true.
        boolean result = true;
        
        if (checkIfCardIsManilha(cardToCheck, turnedCard)) {
            // If the other card is also a manilha
            if (checkIfCardIsManilha(cardToCompareAgainst, turnedCard)) {
                // Check the suit
                if (cardToCheck.getSuit().ordinal() >= cardToCompareAgainst.getSuit().ordinal()) {
                    result = false;
                }
                // If the other card is not a manilha, it is lower
            } else {
                result = false;
            }
            // If the card to check is not a manilha
        } else {
            // and the other card is not a manilha either, compare the values
            if ((checkIfCardIsManilha(cardToCompareAgainst, turnedCard) == false)
                    && (cardToCheck.getValue().ordinal() >= cardToCompareAgainst.getValue()
                            .ordinal())) {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * Checks if a card is a manilha of the respective lap.
     * 
     * @param cardToCheck the card you want to check if is a manilha
     * @param turnedCard the turned card. This is needed because this card can creates a new highest
     *        card that is called "manilha", and the player should play based on this information
     *        also. Truco mineiro has no turned card (null).
     * @return true if the card is a manilha
     */
    public static boolean checkIfCardIsManilha(Card cardToCheck, Card turnedCard) {
        // Truco mineiro turns no card: its manilhas are fixed.
        if (sTrucoType == TrucoType.MINEIRO) {
            return isMineiroManilha(cardToCheck);
        }
        // The manilha is the value right after the turned card, wrapping around. If the turned
        // card has the last ordinal, the deck's lowest value (the four, or the queen in a clean
        // deck) is the manilha.
        int lowestValue = sDeckType == DeckType.CLEAN ? Card.CardValue.QUEEN.ordinal() : 0;
        return ((cardToCheck.getValue().ordinal() == lowestValue) && (turnedCard.getValue().ordinal() == Card.CardValue
                .values().length - 1))
                || (cardToCheck.getValue().ordinal() == turnedCard.getValue().ordinal() + 1);
    }
    
    public static boolean isMineiroManilha(Card card) {
        for (Card manilha : MINEIRO_MANILHAS) {
            if (manilha.equals(card)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a card is of the high range (above the ace, up to the three). A card that is a
     * manilha for the given turned card is not counted in this range.
     * 
     * @param cardToCheck the card you want to check if is of the high range
     * @param turnedCard the turned card. This is needed because this card can creates a new highest
     *        card that is called "manilha", and the player should play based on this information
     *        also.
     * @return true if the card is of the high range
     */
    public static boolean checkIfCardIsHigh(Card cardToCheck, Card turnedCard) {
        return checkIfCardIsManilha(cardToCheck, turnedCard) == false
                && cardToCheck.getValue().ordinal() > MEDIUM_CARDS
                && cardToCheck.getValue().ordinal() <= HIGH_CARDS;
    }
    
    /**
     * Checks if a card is of the medium range (above the seven, up to the ace). A card that is a
     * manilha for the given turned card is not counted in this range.
     * 
     * @param cardToCheck the card you want to check if is of the medium range
     * @param turnedCard the turned card. This is needed because this card can creates a new highest
     *        card that is called "manilha", and the player should play based on this information
     *        also.
     * @return true if the card is of the medium range
     */
    public static boolean checkIfCardIsMedium(Card cardToCheck, Card turnedCard) {
        return checkIfCardIsManilha(cardToCheck, turnedCard) == false
                && cardToCheck.getValue().ordinal() > WEAK_CARDS
                && cardToCheck.getValue().ordinal() <= MEDIUM_CARDS;
    }
    
    /**
     * Checks if a card is of the low range (up to the seven). A card that is a manilha for the
     * given turned card is not counted in this range.
     * 
     * @param cardToCheck the card you want to check if is of the low range
     * @param turnedCard the turned card. This is needed because this card can creates a new highest
     *        card that is called "manilha", and the player should play based on this information
     *        also.
     * @return true if the card is of the low range
     */
    public static boolean checkIfCardIsLow(Card cardToCheck, Card turnedCard) {
        return checkIfCardIsManilha(cardToCheck, turnedCard) == false
                && cardToCheck.getValue().ordinal() <= WEAK_CARDS;
    }
}
