/*
 * Plain mutable holder with defaults, so a screen sets only what differs: a two-player, one-match
 * paulista game with a dirty deck and no names. Integer player and match counts go through the
 * enums' parseInt on the way in, and the getters hand back enums, never ints. Name lists are kept
 * by reference: the setter stores the caller's list and the getter returns that same list, so
 * changes on either side are shared.
 */
package br.com.zenlato.smarttruco.gamecore.model;

import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a match, filled by the screen that starts it (home, lobby) and read by the game
 * screen. Player counts are given as numbers and kept as their enums.
 */
public class GameConfig {

    private TrucoType trucoType = TrucoType.PAULISTA;
    private DeckType deckType = DeckType.DIRTY;
    private NumberOfPlayers numberOfPlayers = NumberOfPlayers.TWO;
    private NumberOfMatches numberOfMatches = NumberOfMatches.ONE;
    /**
     * Both lists start empty rather than null, so a screen that sets no names still reads a list.
     */
    private List<String> playerNames = new ArrayList<>();
    private List<String> opponentNames = new ArrayList<>();
    /**
     * Zero until a screen sets it.
     */
    private int opponentProfileId;
    private boolean accessibilityMode;
    private boolean newMatch;

    public TrucoType getTrucoType() {
        return trucoType;
    }

    public void setTrucoType(TrucoType trucoType) {
        this.trucoType = trucoType;
    }

    public DeckType getDeckType() {
        return deckType;
    }

    public void setDeckType(DeckType deckType) {
        this.deckType = deckType;
    }

    public NumberOfPlayers getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public void setNumberOfPlayers(int numberOfPlayers) {
        this.numberOfPlayers = NumberOfPlayers.parseInt(numberOfPlayers);
    }

    public NumberOfMatches getNumberOfMatches() {
        return numberOfMatches;
    }

    public void setNumberOfMatches(int numberOfMatches) {
        this.numberOfMatches = NumberOfMatches.parseInt(numberOfMatches);
    }

    public List<String> getPlayerNames() {
        return playerNames;
    }

    public void setPlayerNames(List<String> playerNames) {
        this.playerNames = playerNames;
    }

    public List<String> getOpponentNames() {
        return opponentNames;
    }

    public void setOpponentNames(List<String> opponentNames) {
        this.opponentNames = opponentNames;
    }

    public int getOpponentProfileId() {
        return opponentProfileId;
    }

    public void setOpponentProfileId(int opponentProfileId) {
        this.opponentProfileId = opponentProfileId;
    }

    public boolean isAccessibilityMode() {
        return accessibilityMode;
    }

    public void setAccessibilityMode(boolean accessibilityMode) {
        this.accessibilityMode = accessibilityMode;
    }

    public boolean isNewMatch() {
        return newMatch;
    }

    public void setNewMatch(boolean newMatch) {
        this.newMatch = newMatch;
    }
}
