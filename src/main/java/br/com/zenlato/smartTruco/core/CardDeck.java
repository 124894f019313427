package br.com.zenlato.smartTruco.core;

import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.util.GameUtils;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * @brief Represents the deck of cards and holds its functionality. Represents
 *        an instance of a real deck of cards. Implements the functionality of
 *        dealing cards, shuffling them and others.
 * 
 */
public class CardDeck  
{

    private Random mRandom;
    private ArrayList<Card> mCardDeck;
    private AtomicInteger mAtomicCursor;
    private AtomicReferenceArray<Card> mAtomicCardDeck;
    private long mSeed;
    private TrucoType mTrucoType = TrucoType.PAULISTA;
    private DeckType mDeckType = DeckType.DIRTY;

    /**
     * Will construct the deck of cards
     * 
     */
    public CardDeck(long seed)
    {
        // Only a seed greater than zero makes shuffleDeck() deterministic; zero or a negative seed
        // falls back to an unseeded shuffle.
        this.mSeed = seed;

        initialize();
    }

    public CardDeck()
    {
        // mSeed stays 0 here, so every shuffleDeck() call uses the default random source of
        // Collections.shuffle.
        initialize();
    }

    /**
     * The deck of a truco type: a clean deck leaves out the fours to sevens, but truco mineiro
     * keeps its manilhas (four of clubs, seven of hearts and of diamonds) in it.
     */
    public CardDeck(TrucoType trucoType, DeckType deckType)
    {
        mTrucoType = trucoType;
        mDeckType = deckType;
        initialize();
        if (deckType == DeckType.CLEAN) {
            for (int i = mCardDeck.size() - 1; i >= 0; i--) {
                Card card = mCardDeck.get(i);
                if (card.getValue().ordinal() <= GameUtils.WEAK_CARDS
                        && !(trucoType == TrucoType.MINEIRO && GameUtils.isMineiroManilha(card))) {
                    mCardDeck.remove(i);
                }
            }
        }
    }

    /**
     * The rules this deck is played by.
     */
    public TrucoType getTrucoType()
    {
        return mTrucoType;
    }

    public DeckType getDeckType()
    {
        return mDeckType;
    }

    private void initialize()
    {
        mCardDeck = new ArrayList<Card>();
        // Construct card deck
        for (Card.Suit suit : Card.Suit.values()) {
            for (Card.CardValue cardValue : Card.CardValue.values()) {
                mCardDeck.add(new Card(suit, cardValue));
            }
        }
        // Every slot starts null, so getNextCard() before any shuffle or tutorial setup
        // dereferences null and throws NullPointerException.
        mAtomicCardDeck = new AtomicReferenceArray<Card>(mCardDeck.size());
        mAtomicCursor = new AtomicInteger(0);
    }

    /**
     * Gets the next card on the deck.
     * 
     * @return the next card from the deck
     */
    public Card getNextCard()
    {
        // The cursor advances on every call and nothing wraps it, so drawing past the filled
        // length throws IndexOutOfBoundsException. Callers get a clone, so changes to it never
        // reach the deck.
        return mAtomicCardDeck.get(mAtomicCursor.getAndAdd(1)).clone();
    }

    public int getDeckSize()
    {
        // This is the list size, so it drops to 7 after a tutorial setup even though the dealing
        // array keeps its full length.
        return mCardDeck.size();
    }

    public void resetDeck()
    {
        // This only rewinds dealing and does not reorder anything, so the same card sequence is
        // dealt again.
        mAtomicCursor.set(0);
    }

    private void setAtomicCardDeck()
    {

        // Only the first mCardDeck.size() slots are overwritten. After a 7-card tutorial setup,
        // the later slots still hold cards from the previous order.
        for (int i = 0; i < mCardDeck.size(); i++) {
            mAtomicCardDeck.set(i, mCardDeck.get(i));
        }
    }

    /**
     * Shuffles the deck, or rand the order of the deck while starting the
     * cursor from 0.
     */
    public void shuffleDeck()
    {
        if (mSeed > 0) {
            shuffleDeck(mSeed);
        } else {
            Collections.shuffle(mCardDeck);
            setAtomicCardDeck();
            resetDeck();
        }
    }

    public void shuffleDeck(long seed)
    {
        // The Random is created once per deck. Later calls reuse it, so a different seed argument
        // then has no effect, while the same seed still yields a repeatable sequence across
        // shuffles.
        if (mRandom == null) {
            this.mRandom = new Random(seed);
        }
        Collections.shuffle(mCardDeck, mRandom);
        setAtomicCardDeck();
        resetDeck();
    }

    /*
     * Functions used for the tutorial
     */

    /**
     * Used for the first round tutorial
     */
    public void setDeckFromFirstRoundTutorial()
    {
        // The fixed order defines which card each draw returns, so reordering these lines changes
        // the tutorial deal.
        mCardDeck.clear();

        mCardDeck.add(new Card(Card.Suit.HEART, Card.CardValue.FOUR));
        mCardDeck.add(new Card(Card.Suit.DIAMOND, Card.CardValue.FIVE));
        mCardDeck.add(new Card(Card.Suit.HEART, Card.CardValue.SIX));
        mCardDeck.add(new Card(Card.Suit.SPADE, Card.CardValue.KNAVE));
        mCardDeck.add(new Card(Card.Suit.SPADE, Card.CardValue.QUEEN));
        mCardDeck.add(new Card(Card.Suit.HEART, Card.CardValue.ACE));
        mCardDeck.add(new Card(Card.Suit.CLUB, Card.CardValue.SEVEN));

        setAtomicCardDeck();
        resetDeck();
    }

    /**
     * Used for the third round tutorial
     */
    public void setDeckFromThirdRoundTutorial()
    {
        mCardDeck.clear();

        mCardDeck.add(new Card(Card.Suit.HEART, Card.CardValue.KNAVE));
        mCardDeck.add(new Card(Card.Suit.DIAMOND, Card.CardValue.QUEEN));
        mCardDeck.add(new Card(Card.Suit.HEART, Card.CardValue.SIX));
        mCardDeck.add(new Card(Card.Suit.SPADE, Card.CardValue.SEVEN));
        mCardDeck.add(new Card(Card.Suit.SPADE, Card.CardValue.SIX));
        mCardDeck.add(new Card(Card.Suit.CLUB, Card.CardValue.THREE));
        mCardDeck.add(new Card(Card.Suit.CLUB, Card.CardValue.ACE));

        setAtomicCardDeck();
        resetDeck();
    }

    public long getSeed()
    {
        return mSeed;
    }
}
