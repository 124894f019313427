/*
 * Holds a player who is off turn. On start it clears the turn flag. A play message moves the
 * player to PlayingState, and a truco ask routes it by the caller's team, either to waiting for
 * the answer or to answering.
 */
package br.com.zenlato.smartTruco.state_machine.state.player;

import android.util.Log;

import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.smartTruco.ui.fragments.game.player.PlayerFragment;
import br.com.zenlato.smartTruco.util.multimedia.VibrateManager;
import br.com.zenlato.statemachine.core.Telegram;

public class WaitingState extends PlayerState {

    private static final String TAG = WaitingState.class.getName();

    public WaitingState(Player player) {
        super(player);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "Player " + mPlayer.getEntityId() + " onStart()");
        // This flag is cleared here and set in PlayingState, so the truco states can later restore
        // the right state from it.
        mPlayer.setIsMyTurn(false);
    }

    @Override
    public void execute() {
    }

    @Override
    public void onFinish() {
        Log.d(TAG, "Player " + mPlayer.getEntityId() + " onFinish()");
    }

    @Override
    public boolean onMessageReceived(Player sender, Telegram msg) {
        switch (msg.getMsgType()) {
        case TypeOfMessage.PLAY:
            mPlayer.getStateMachine().changeToState(new PlayingState(mPlayer));
            break;
        case TypeOfMessage.TRUCO_ASK:
            // The payload must be a non-null Integer holding the caller's player id, because it is
            // unboxed to an int when passed.
            handleTrucoAsk((Integer) msg.getPayload());
            break;
        }


        return false;
    }

    /**
     * Handle Truco Ask
     */
    private void handleTrucoAsk(int callerTrucoPlayerId) {
        // When a teammate called truco, this player only waits; the other team must respond.
        if (mPlayer.getTeam().getPlayerById(callerTrucoPlayerId) != null) {
            mPlayer.getStateMachine().changeToState(new TrucoWaitingState(mPlayer));
        } else {
            // Before switching to the responder state, the local player is alerted by vibration
            // and any other player shows a time balloon.
            if (mPlayer.getEntityId() == TypeOfEntity.MY_PLAYER) {
                VibrateManager.getInstance().trucoVibration();
            } else {
                mPlayer.getPlayerView().showBalloon(PlayerFragment.TypeOfBalloon.TIME);
            }
            
            mPlayer.getStateMachine().changeToState(new TrucoResponseState(mPlayer));
        }
    }

}
