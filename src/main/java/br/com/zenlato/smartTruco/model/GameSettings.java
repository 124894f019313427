/*
 * Holds the options for starting a game: the local player's position, the player and match counts,
 * the player profiles and a card deck. Only the player list has a default, created empty on the
 * first get, so callers can add to it right away. The other fields stay 0 or null until they are
 * set.
 */
package br.com.zenlato.smartTruco.model;

import br.com.zenlato.smartTruco.core.CardDeck;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is model used to store possible settings for new games.
 *
 */

public class GameSettings {

    private int mMyPlayerPosition;
    private int mNumberOfPlayers;
    private int mNumberOfMatches;
    private List<PlayerProfile> mPlayers;
    private CardDeck mCardDeck;


    public int getMyPlayerPosition() {
        return mMyPlayerPosition;
    }

    public void setMyPlayerPosition(int myPlayerPosition) {
        this.mMyPlayerPosition = myPlayerPosition;
    }

    public int getNumberOfPlayers() {
        return mNumberOfPlayers;
    }

    public void setNumberOfPlayers(int numberOfPlayers) {
        this.mNumberOfPlayers = numberOfPlayers;
    }

    public int getNumberOfMatches() {
        return mNumberOfMatches;
    }

    public void setNumberOfMatches(int numberOfMatches) {
        this.mNumberOfMatches = numberOfMatches;
    }

    public List<PlayerProfile> getPlayers() {
        if (mPlayers == null){
            mPlayers = new ArrayList<PlayerProfile>();
        }
        return mPlayers;
    }

    /**
     * Replaces the list. Passing null makes the next getPlayers call create a new empty one.
     */
    public void setPlayers(List<PlayerProfile> players) {
        this.mPlayers = players;
    }

    public CardDeck getCardDeck() {
        return mCardDeck;
    }

    public void setCardDeck(CardDeck cardDeck) {
        this.mCardDeck = cardDeck;
    }
}
