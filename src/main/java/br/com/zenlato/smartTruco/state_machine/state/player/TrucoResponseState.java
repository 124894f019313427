/*
 * Holds a player who must answer a truco ask. On start it marks the answer as thinking, enables
 * the truco menu for the local player or shows a time balloon for the others, arms the online
 * timeout and schedules a bot reply. A raise moves the player to TrucoWaitingState. An accept
 * returns it to playing or waiting according to its turn flag, a fold makes it wait, and a timeout
 * clicks the fold button.
 */
package br.com.zenlato.smartTruco.state_machine.state.player;

import android.os.Handler;
import android.util.Log;

import br.com.zenlato.smartTruco.state_machine.entity.BotPlayer;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.smartTruco.ui.fragments.game.player.PlayerFragment;
import br.com.zenlato.statemachine.core.Telegram;

import java.util.Random;

public class TrucoResponseState extends PlayerState {
	private static final String TAG = TrucoResponseState.class.getName();

	public TrucoResponseState(Player player) {
		super(player);
		mHandler = new Handler();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "Player " + mPlayer.getEntityId() + " onStart()");

		// THINKING marks an unanswered ask, and setOwner schedules a bot reply only in this case.
		mPlayer.setTrucoResponse(Player.TrucoResponse.THINKING);
		
		if (mPlayer.getEntityId() == TypeOfEntity.MY_PLAYER) {
			// The menu buttons are enabled from the current round value.
			Game.getInstance().getScene().getTrucoOptionsMenu().enableMenuButtons(Game.getInstance().getRound().getRoundValue());
		} else {
			mPlayer.getPlayerView().showBalloon(PlayerFragment.TypeOfBalloon.TIME);
		}

		if (Game.getInstance().isOnline()) {
			mPlayer.startPlayTimeout();	
		} 

		if (mPlayer instanceof BotPlayer) {
			makeAutoResponseForTruco();
		}
	}

	@Override
	public void execute() {
		// not used
	}

	@Override
	public void onFinish() {
		Log.d(TAG, "Player " + mPlayer.getEntityId() + " onFinish()");
	}

	@Override
	public boolean onMessageReceived(Player sender, Telegram msg) {
		switch (msg.getMsgType()) {
		// A further ask moves this player to waiting, and TrucoWaitingState sends it back here on
		// the next ask, so the two states alternate.
		case TypeOfMessage.TRUCO_ASK:
			mPlayer.getStateMachine().changeToState(new TrucoWaitingState(mPlayer));
			break;

		case TypeOfMessage.TRUCO_ACCEPT:
			// isMyTurn still holds its value from before the ask, so the player returns to the
			// state it had then.
			if (mPlayer.isMyTurn()) {
			    mPlayer.getStateMachine().changeToState(new PlayingState(mPlayer));
			} else {
			    mPlayer.getStateMachine().changeToState(new WaitingState(mPlayer));
			}
			// Balloons are dismissed here because this state's onFinish only logs.
			mPlayer.getPlayerView().dismissBalloons();
			break;

		case TypeOfMessage.TRUCO_FOLD:
			mPlayer.getStateMachine().changeToState(new WaitingState(mPlayer));
			mPlayer.getPlayerView().dismissBalloons();
			break;

		case TypeOfMessage.DESTROY_GAME:
		    cancelHandlerTasks();   
		    break;
		    
		case TypeOfMessage.PLAY_TIMEOUT:
	        Game.getInstance().getScene().getTrucoOptionsMenu().getFoldButton().performClick();
	        if (Game.getInstance().isOnline()) {
	            Game.getInstance().sendAutoPlayChatMessage();
	        }
	        break;
		}

		return false;
	}

	/**
	 * The reply comes after 500 to 1499 ms and is passed to the game as if it were chosen in the
	 * UI.
	 */
	private void makeAutoResponseForTruco() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Player.TrucoResponse response = ((BotPlayer)mPlayer).makeTrucoResponse();
				Game.getInstance().handleUITrucoResponseMessage(mPlayer, response);
			}
		}, new Random().nextInt(1000) + 500);
	}

	@Override
	public void setOwner(Player owner) {
		super.setOwner(owner);
		
		// When a new player starts as a bot, its response is thinking and there is no scheduled task.
        if ((mPlayer instanceof BotPlayer) && (mPlayer.getTrucoResponse() == Player.TrucoResponse.THINKING)) {
    		makeAutoResponseForTruco();
    	}

	}
	
}
