/*
 * Holds one seat's state for the game screen. The id, team and user flag are fixed; the cards
 * held, the card on the table and the mão de ferro flag change as the engine plays.
 */
package br.com.zenlato.smartTruco.engine.players;

import br.com.zenlato.smarttruco.gamecore.model.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * One seat's hand: the cards still held, the card played in the current round and the team. The
 * user's seat is the local player.
 */
public class Hand {

    private final int id;
    private final Team team;
    private final boolean user;
    /**
     * getCards returns this list itself, so callers see later setCards changes and can change the
     * hand through it; setCards refills this same list instead of swapping it.
     */
    private final List<Card> cards = new ArrayList<>();
    private Card playedCard;
    private boolean ironHand;

    public Hand(int id, Team team, boolean user) {
        this.id = id;
        this.team = team;
        this.user = user;
    }

    public int getId() {
        return id;
    }

    public Team getTeam() {
        return team;
    }

    public boolean isUser() {
        return user;
    }

    /**
     * Returns the same flag as isUser.
     */
    public boolean isLocalPlayer() {
        return user;
    }

    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> newCards) {
        cards.clear();
        cards.addAll(newCards);
    }

    public Card getPlayedCard() {
        return playedCard;
    }

    public void setPlayedCard(Card playedCard) {
        this.playedCard = playedCard;
    }

    /**
     * In a mão de ferro every card is played face down and unseen.
     */
    public boolean isIronHand() {
        return ironHand;
    }

    public void setIronHand(boolean ironHand) {
        this.ironHand = ironHand;
    }
}
