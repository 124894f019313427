/*
 * Clears the table after a round ends. Played cards return to the deck with animations, and if the
 * hand is over the hand cards and the turned card follow. A posted task then starts the next round
 * in ActiveRoundState, deals a new hand, or broadcasts END_GAME when the match has a winner and
 * startNewMatch returns false. Leaving the state plays the end-of-round sound.
 */
package br.com.zenlato.smartTruco.state_machine.state.round;

import android.os.Handler;
import android.util.Log;

import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Match;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.entity.Round;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;
import br.com.zenlato.statemachine.core.State;
import br.com.zenlato.statemachine.core.Telegram;

public class FinishingRoundState extends State<Round> {

    private final String TAG = FinishingRoundState.class.getName();

    private Round mRound;

    public FinishingRoundState(Round round) {
        super(round);

        mRound = round;
        mHandler = new Handler();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "FinishingRoundState - onStart()");

        long initialDelay = 500L;
        boolean showingSomeReturnPlayedCardAnimation = false;
        for (Player player : mRound.getPlayers()) {
            // returnPlayedCardToDeck reports whether it will animate, and one true result is
            // enough to make the later steps wait.
            boolean willShowAnimation = player.getPlayerView().returnPlayedCardToDeck(initialDelay);
            if (willShowAnimation) {
                showingSomeReturnPlayedCardAnimation = true;
            }
        }

        if (mRound.isHandFinished()) {

            // Wait for the return played card to deck animations, if there are any
            if (showingSomeReturnPlayedCardAnimation) {
                initialDelay = initialDelay + 500L;
            }

            for (Player player : mRound.getPlayers()) {
                // Each player whose hand cards animate pushes the next start 500 ms later, so the
                // returns run one after another. For example, with four animating players the
                // returns start at 1000, 1500, 2000 and 2500 ms, the turned card hides at 3000 ms
                // and the task runs at 3500 ms.
                boolean willShowAnimation = player.getPlayerView().returnHandCardsToDeck(initialDelay);
                if(willShowAnimation) {
                    initialDelay += 500L;
                }
            }

            mRound.getDeck().getDeckView().hideTurnedCard(initialDelay);

            initialDelay = initialDelay + 500L;

            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    Match match = Game.getInstance().getMatch();
                    // If the match has a winner and no new match starts, END_GAME is broadcast;
                    // otherwise a new hand is dealt.
                    if(match.getWinnerTeamID() != -1 &&
                            !Game.getInstance().startNewMatch()){
                        Game.getInstance().getMessenger().broadcastMessage(TypeOfMessage.END_GAME);
                    } else {
                        mRound.getStateMachine().changeToState(new DistributingCardsState(mRound));
                    }
                }
            }, initialDelay);
        } else {
            initialDelay = initialDelay + 500L;
            // Without played-card animations the next round starts with no delay; otherwise it
            // waits 1000 ms.
            final long ANIMATION_DELAY = showingSomeReturnPlayedCardAnimation ? initialDelay : 0;

            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The counter is incremented before the new ActiveRoundState starts, so its
                    // onStart sees a later round and skips the Mao de Onze check.
                    mRound.incrementRoundCounter();

                    mRound.getStateMachine().changeToState(new ActiveRoundState(mRound));
                }
            }, ANIMATION_DELAY);
        }
    }

    @Override
    public void execute() {
    }

    @Override
    public void onFinish() {
        Log.d(TAG, "FinishingRoundState - onFinish()");
        SoundManager.getInstance().playEndRound();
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
