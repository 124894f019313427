/*
 * Mutable holder of three filter parts, each set on its own; a new instance has every part off.
 */
package br.com.zenlato.smartTruco.model;

import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;

/**
 * The lobby's room filter. NONE (players, matches) and a null deck type mean that part is off.
 */
public class FilterState {

    private NumberOfPlayers numberOfPlayers = NumberOfPlayers.NONE;
    private NumberOfMatches numberOfMatches = NumberOfMatches.NONE;
    /**
     * Starts null, unlike the other two parts, which start at NONE, so check for null before using
     * it.
     */
    private DeckType deckType;

    public NumberOfPlayers getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public void setNumberOfPlayers(NumberOfPlayers numberOfPlayers) {
        this.numberOfPlayers = numberOfPlayers;
    }

    public NumberOfMatches getNumberOfMatches() {
        return numberOfMatches;
    }

    public void setNumberOfMatches(NumberOfMatches numberOfMatches) {
        this.numberOfMatches = numberOfMatches;
    }

    public DeckType getDeckType() {
        return deckType;
    }

    public void setDeckType(DeckType deckType) {
        this.deckType = deckType;
    }
}
