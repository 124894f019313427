/*
 * Keeps one table seat's screen in step with the engine by implementing PlayerView. The engine
 * calls it with profiles, balloons, deals, plays, timers and the mão de onze reveal. Each call
 * updates the seat's Hand model and, when present, the seat's PlayerFragment. For the user's seat
 * it also updates the activity's hand fragment, and plays go to the table fragment. setPlayer must
 * run before distributeCards, which reads the engine player's cards.
 */
package br.com.zenlato.smartTruco.game.controller;

import br.com.zenlato.smartTruco.engine.players.Player;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.view.PlayerView;
import br.com.zenlato.smartTruco.ui.activities.BaseGameActivity;
import br.com.zenlato.smartTruco.ui.fragments.game.PlayerFragment;
import br.com.zenlato.smartTruco.util.GameUtils;
import br.com.zenlato.smarttruco.gamecore.enums.TeamColor;

import java.util.Collections;
import java.util.List;

/**
 * One seat as the engine sees it (its PlayerView), shown on the seat's player fragment, and for
 * the user also on the play menu.
 */
class SeatView implements PlayerView {

    /**
     * Team id 5 is shown as yellow and any other team id as red.
     */
    private static final int YELLOW_TEAM = 5;

    private final GameController controller;
    private final Player seat;
    /**
     * Set by the engine through setPlayer; it stays null until then.
     */
    private br.com.zenlato.smartTruco.state_machine.entity.Player enginePlayer;

    SeatView(GameController controller, Player seat) {
        this.controller = controller;
        this.seat = seat;
    }

    /**
     * The fragment can be null, so every fragment call in this class is guarded.
     */
    private PlayerFragment fragment() {
        return seat.getPlayerFragment();
    }

    private BaseGameActivity activity() {
        return controller.getActivity();
    }

    private boolean animate() {
        return activity().isAnimationEnabled();
    }

    @Override
    public void setPlayer(br.com.zenlato.smartTruco.state_machine.entity.Player player) {
        enginePlayer = player;
    }

    @Override
    public void setPlayerProfile(int teamId, PlayerProfile profile) {
        if (fragment() != null) {
            fragment().setProfile(teamId == YELLOW_TEAM ? TeamColor.YELLOW : TeamColor.RED, profile);
        }
    }

    @Override
    public void showBalloon(br.com.zenlato.smartTruco.ui.fragments.game.player.PlayerFragment.TypeOfBalloon type) {
        if (fragment() != null) {
            fragment().showBalloon(PlayerFragment.Call.valueOf(type.name()), animate());
        }
    }

    @Override
    public void dismissBalloons() {
        if (fragment() != null) {
            fragment().resetBalloons();
        }
    }

    /**
     * The card leaves the hand (and the user's menu) and lands on the table; a hidden card is
     * played face down.
     */
    @Override
    public void playCard(Card card) {
        // One screen card, built with the engine card's hidden flag, is removed from the hand,
        // stored as the played card and hidden in both fragments.
        br.com.zenlato.smarttruco.gamecore.model.Card shown = CardConverter.toScreen(card, card.isHidden());
        seat.getHand().getCards().remove(shown);
        seat.getHand().setPlayedCard(shown);
        if (fragment() != null) {
            fragment().hideCard(shown);
        }
        // The user's hand menu is a separate fragment from the seat's, so it has to drop the card
        // as well.
        if (seat.getHand().isUser()) {
            activity().getHandFragment().hideCard(shown);
        }
        // The manilha hint: a manilha played face up gets the table's manilha feedback.
        boolean manilha = !card.isHidden() && GameUtils.checkIfCardIsManilha(card,
                Game.getInstance().getRound().getDeck().getTurnedCard());
        activity().getTableFragment().playCard(seat, shown, animate(), manilha);
    }

    /**
     * Deals the engine's cards to the seat: the user sees the faces, the others the backs; in a
     * mão de ferro the user sees the backs too.
     */
    @Override
    public void distributeCards(long initialDelay, long delayBetweenPlayers) {
        // The user is dealt an iron hand when the engine's first card is hidden. The isEmpty check
        // avoids get(0) on an empty hand, which then counts as no iron hand.
        boolean ironHand = !enginePlayer.getCards().isEmpty() && enginePlayer.getCards().get(0).isHidden()
                && seat.getHand().isUser();
        List<br.com.zenlato.smarttruco.gamecore.model.Card> cards =
                CardConverter.toScreen(enginePlayer.getCards(), !seat.getHand().isUser() || ironHand);
        seat.getHand().setCards(cards);
        // Clears the previous round's played card before the new hand is shown.
        seat.getHand().setPlayedCard(null);
        seat.getHand().setIronHand(ironHand);
        if (fragment() != null) {
            fragment().setCards(cards, cards);
            // The cards are always set; only the dealing animation depends on the animation
            // setting.
            if (animate()) {
                fragment().animateCardsDealt(initialDelay, delayBetweenPlayers);
            }
        }
        if (seat.getHand().isUser()) {
            activity().getHandFragment().setHand(cards);
        }
    }

    @Override
    public void setCollapsedCardReferences() {
        // The new player fragment keeps its card views; nothing to rebuild.
    }

    @Override
    public boolean returnHandCardsToDeck(long initialDelay) {
        // Returns true only when a fragment exists and reports more than zero cards hidden.
        return fragment() != null && fragment().hideCardsWithDelay() > 0;
    }

    @Override
    public boolean returnPlayedCardToDeck(long initialDelay) {
        // The played card is cleared from the model before the table collects its cards. The
        // result is true only if the table reports more than zero cards collected.
        seat.getHand().setPlayedCard(null);
        return activity().getTableFragment().collectCardsToWinner(Collections.emptyList()) > 0;
    }

    @Override
    public void showTurnIndicator() {
        // The turn indicator appears only for the user's seat, and only once that seat's fragment
        // has a view.
        if (seat.getHand().isUser() && fragment() != null && fragment().getView() != null) {
            activity().getTableFragment().showHandIndicator();
        }
    }

    @Override
    public void hideTurnIndicator() {
    }

    @Override
    public void hideCardsOnShowingMaoDeOnze() {
        if (fragment() != null) {
            fragment().setCardsShown(false, animate());
        }
    }

    @Override
    public void shakeCardsOnShowingMaoDeOnze() {
    }

    @Override
    public void showCardsOnHidingMaoDeOnze() {
        if (fragment() != null) {
            fragment().setCardsShown(true, animate());
        }
    }

    @Override
    public void shakeCardsOnHidingMaoDeOnze() {
    }

    @Override
    public void startTimer(int millis) {
        if (fragment() != null) {
            // The timer counts from 0 up to the given milliseconds.
            fragment().updateTimer(0, millis);
        }
    }

    @Override
    public void stopTimer() {
        if (fragment() != null) {
            fragment().resetTimer();
        }
    }

    @Override
    public void showWaitingPlayerInformation() {
    }

    @Override
    public void hideWaitingPlayerInformation() {
    }

    @Override
    public void disableClickInCards() {
        // Only the user's seat has clickable cards, so other seats do nothing here.
        if (seat.getHand().isUser()) {
            activity().getHandFragment().setCanPlay(false);
        }
    }
}
