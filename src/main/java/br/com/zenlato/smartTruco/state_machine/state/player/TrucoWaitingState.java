/*
 * Holds a player who waits for a truco answer. Another ask turns it into the responder, an accept
 * returns it to playing or waiting according to isMyTurn, and a fold makes it wait. Those three
 * messages are reported as handled.
 */
package br.com.zenlato.smartTruco.state_machine.state.player;

import android.util.Log;

import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.statemachine.core.Telegram;

public class TrucoWaitingState extends PlayerState {
	private static final String TAG = TrucoWaitingState.class.getName();

	public TrucoWaitingState(Player player) {
		super(player);
	}

	@Override
	public void onStart() {
		Log.d(TAG, "Player " + mPlayer.getEntityId() + " onStart()");
	}

	@Override
	public void execute() {
	}

	@Override
	public void onFinish() {
		Log.d(TAG, "onFinish()");	
		
		// Clears the truco balloon that PlayingState shows when this player asks for truco.
		mPlayer.getPlayerView().dismissBalloons();
	}

	@Override
	public boolean onMessageReceived(Player sender, Telegram msg) {
		boolean handled = false;
		switch (msg.getMsgType()) {
		// Asks alternate between the sides: the waiting player becomes the responder, and
		// TrucoResponseState does the reverse.
		case TypeOfMessage.TRUCO_ASK:
			handled = true;
			mPlayer.getStateMachine().changeToState(new TrucoResponseState(mPlayer));
			break;
			
		case TypeOfMessage.TRUCO_ACCEPT:
			handled = true;
			if (mPlayer.isMyTurn()) {
				mPlayer.getStateMachine().changeToState(new PlayingState(mPlayer));
			} else {
				mPlayer.getStateMachine().changeToState(new WaitingState(mPlayer));
			}
			break;

		case TypeOfMessage.TRUCO_FOLD:
			handled = true;
			mPlayer.getStateMachine().changeToState(new WaitingState(mPlayer));
			break;
		}	
		
		return handled;
	}

	
}
