/*
 * Contract for one seat's view, driven by the game. It binds a player and a profile, shows and
 * dismisses balloons, deals, plays and returns cards, marks the turn, runs a timer and shows
 * waiting information.
 */
package br.com.zenlato.smartTruco.state_machine.view;

import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.ui.fragments.game.player.PlayerFragment.TypeOfBalloon;

/**
 * One seat at the table: profile, balloons, hand and played card, turn indicator and timer.
 */
public interface PlayerView {

    void setPlayer(Player player);

    void setPlayerProfile(int teamId, PlayerProfile playerProfile);

    void showBalloon(TypeOfBalloon type);

    void dismissBalloons();

    void playCard(Card card);

    void distributeCards(long amountAtTheStartOfAnimation, long amountGrowing);

    void setCollapsedCardReferences();

    boolean returnHandCardsToDeck(long startOffset);

    boolean returnPlayedCardToDeck(long startOffset);

    void showTurnIndicator();

    void hideTurnIndicator();

    /**
     * These four come in pairs: hide and shake the cards when the mão de onze panel shows, then
     * show and shake them when it hides.
     */
    void hideCardsOnShowingMaoDeOnze();

    void shakeCardsOnShowingMaoDeOnze();

    void showCardsOnHidingMaoDeOnze();

    void shakeCardsOnHidingMaoDeOnze();

    void startTimer(int totalTime);

    void stopTimer();

    void showWaitingPlayerInformation();

    void hideWaitingPlayerInformation();

    void disableClickInCards();
}
