/*
 * Deals a new hand. It shuffles the deck, resets the Round if the previous hand finished, gives
 * each player three cards one at a time in seat order, starts the staggered deal animations and,
 * except in truco mineiro, draws and shows the turned card. A posted task then switches the Round
 * to ActiveRoundState once the animations have had time to run, and DESTROY_GAME cancels that
 * task.
 */
package br.com.zenlato.smartTruco.state_machine.state.round;

import android.os.Handler;
import android.util.Log;

import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.entity.Round;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.smartTruco.util.GameUtils;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.statemachine.core.State;
import br.com.zenlato.statemachine.core.Telegram;

public class DistributingCardsState extends State<Round> {

    private static final String TAG = DistributingCardsState.class.getName();

    private static final int AMOUNT_CARDS = 3;

    private Round mRound;

    public DistributingCardsState(Round entity) {
        super(entity);

        mRound = entity;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "DistributingCardsState - onStart()");

        mRound.getDeck().getCardDeck().shuffleDeck();

        if(mRound.isHandFinished()) {
            mRound.resetRound();
        }

        CardDeck cardDeck = mRound.getDeck().getCardDeck();

        long initialDelay = 500L;

        // Each player's deal animation is spaced by players × 150 ms, for example 600 ms for four
        // players, and each player starts 150 ms after the one before.
        long delayBetweenPlayers = mRound.getPlayers().length * 150L;

        // Clear player's current cards
        for(Player player : mRound.getPlayers()) {
            player.clearCards();
        }

        Card card;
        // The outer loop runs over card positions and the inner loop over players, so each pass
        // gives one card to every player. Every player ends with exactly AMOUNT_CARDS cards, and
        // the log loop below relies on that count.
        for (int j = 0; j < AMOUNT_CARDS; j++) {
            for (Player player : mRound.getPlayers()) {
                card = cardDeck.getNextCard();
                // Card is hidden if player is not the local player or if Mao de Ferro is activated
                card.setHidden(Game.getInstance().getMatch().isMaoDeFerro() || player.getEntityId() != TypeOfEntity.MY_PLAYER);

                player.getCards().add(card);
            }
        }

        for(Player player : mRound.getPlayers()) {
            player.getPlayerView().setCollapsedCardReferences();
            player.getPlayerView().distributeCards(initialDelay, delayBetweenPlayers);

            initialDelay = initialDelay + 150L;

            for(int i = 0; i < AMOUNT_CARDS; i++) {
                Log.d(TAG, "Player: " + player.getEntityId() + " Card: " + player.getCards().get(i).toString());
            }
        }

        // Distribute cards view
        initialDelay = 1000L;
        // The turned card appears after all deal animations, at 1000 + players × 3 × 150 ms; for
        // four players that is 1000 + 1800 = 2800 ms.
        initialDelay = initialDelay + (mRound.getPlayers().length * AMOUNT_CARDS * 150L);

        //  Distribute turned card view and logic; truco mineiro turns no card, its manilhas are
        //  fixed
        if (GameUtils.getTrucoType() != TrucoType.MINEIRO) {
            // The turned card is drawn after all dealt cards, so it is never in a player's hand.
            mRound.getDeck().setTurnedCard(cardDeck.getNextCard());
            mRound.getDeck().getDeckView().showTurnedCard(initialDelay);
        }

        // ActiveRoundState starts 500 ms after the turned card, for example at 3300 ms with four
        // players. Mineiro uses the same wait even though no card is shown.
        initialDelay = initialDelay + 500L;

        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mRound.getStateMachine().changeToState(new ActiveRoundState(mRound));
            }
        }, initialDelay);
    }

    @Override
    public void execute() {
    }

    @Override
    public void onFinish() {
        Log.d(TAG, "DistributingCardsState - onFinish()");

    }

    @Override
    public boolean onMessageReceived(Round entity, Telegram telegram) {
        boolean isMessageHandled = false;
        switch (telegram.getMsgType()) {
            case TypeOfMessage.DESTROY_GAME:
                cancelHandlerTasks();
                isMessageHandled = true;
                break;
        }
        return isMessageHandled;
    }
}
