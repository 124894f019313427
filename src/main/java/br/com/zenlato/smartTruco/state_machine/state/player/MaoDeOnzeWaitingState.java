/*
 * Holds a player who waits while someone else answers the mao de onze offer. An accept or fold
 * message moves it on to PlayingState or WaitingState, and only those two messages are reported as
 * handled.
 */
package br.com.zenlato.smartTruco.state_machine.state.player;

import android.util.Log;

import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.entity.Round;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.statemachine.core.Telegram;

public class MaoDeOnzeWaitingState extends PlayerState {
	
	private static final String TAG = MaoDeOnzeWaitingState.class.getName();

	public MaoDeOnzeWaitingState(Player player) {
		super(player);
	}

	@Override
	public void onStart() {
		Log.d(TAG, "Player " + mPlayer.getEntityId() + " onStart()");

		// This is the opposite test to MaoDeOnzeResponseState: here cards are hidden only when the
		// team lacks the player with id 1.
		if (mPlayer.getTeam().getPlayerById(1) == null) {
			mPlayer.getPlayerView().hideCardsOnShowingMaoDeOnze();
		}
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
		boolean handled = false;
		switch (msg.getMsgType()) {
		case TypeOfMessage.ACCEPT_MAO_ONZE:
			handled = true;
			Round round = Game.getInstance().getRound();
			// The same rule as in the response state applies: only the round's first player goes
			// on to play.
			if (mPlayer == round.getPlayers()[round.getFirstPlayerOfRound()]) {
				mPlayer.getStateMachine().changeToState(new PlayingState(mPlayer));
			} else {
				mPlayer.getStateMachine().changeToState(new WaitingState(mPlayer));
			}
			break;
		case TypeOfMessage.FOLD_MAO_DE_ONZE:
			handled = true;
			mPlayer.getStateMachine().changeToState(new WaitingState(mPlayer));
			break;
        }
		
		return handled;
	}

}
