/*
 * Handles a player's turn. On start it marks the turn, resets the truco decision and shows the
 * turn indicator. For the local player it also shows the play menu, vibrates and expands the
 * cards. It then arms the online timeout, schedules a bot move and releases the game semaphore
 * last. Finishing the turn leads to WaitingState and a truco ask leads to TrucoWaitingState, while
 * onFinish hides the indicator and collapses the local player's cards.
 */
package br.com.zenlato.smartTruco.state_machine.state.player;

import android.os.Handler;
import android.util.Log;

import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.state_machine.entity.BotPlayer;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Match;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.smartTruco.ui.fragments.game.player.BottomPlayerFragment;
import br.com.zenlato.smartTruco.util.multimedia.VibrateManager;
import br.com.zenlato.statemachine.core.Telegram;

import java.util.Random;

public class PlayingState extends PlayerState {
	private static final String TAG = PlayingState.class.getName();

	public PlayingState(Player player) {
		super(player);
		mHandler = new Handler();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "Player " + mPlayer.getEntityId() + " onStart()");
		// The truco states read this flag after an accept to decide whether to return to
		// PlayingState.
		mPlayer.setIsMyTurn(true);
		
		// Reset at each turn start, so a CALL left from an earlier turn is not read by
		// makeAutoPlay.
		mPlayer.setTrucoDecision(Player.TrucoDecision.DO_NOT_CALL);
		
		mPlayer.getPlayerView().showTurnIndicator();
		
		if (mPlayer.getEntityId() == TypeOfEntity.MY_PLAYER) {
			showPlayOptionsMenu();
			VibrateManager.getInstance().playerTurn();
			
			if (mPlayer.getPlayerView() instanceof BottomPlayerFragment) {
                BottomPlayerFragment bottomPlayer = (BottomPlayerFragment) mPlayer.getPlayerView();
                bottomPlayer.expandCards();
            }
		}

		if (Game.getInstance().isOnline()) {	
			mPlayer.startPlayTimeout();
		} 

		if (mPlayer instanceof BotPlayer) {
			makeAutoPlay();
		}

		// Released only after all the start work, including scheduling the bot move, is done.
		Game.getInstance().releaseSemaphore("PlayingState.onStart");
	}

	@Override
	public void execute() {
	}

	@Override
	public void onFinish() {
		Log.d(TAG, "Player " + mPlayer.getEntityId() + " onFinish()");

		mPlayer.getPlayerView().hideTurnIndicator();
		
		if (mPlayer.getEntityId() == TypeOfEntity.MY_PLAYER) {
			if (mPlayer.getPlayerView() instanceof BottomPlayerFragment) {
                BottomPlayerFragment bottomPlayer = (BottomPlayerFragment) mPlayer.getPlayerView();
                bottomPlayer.collapseCards();
            }
		}
	}

	@Override
	public boolean onMessageReceived(Player sender, Telegram msg) {
		switch (msg.getMsgType()) {
		case TypeOfMessage.FINISH_TURN:
			// The timeout and any pending bot move are both cancelled before leaving, so neither
			// fires after the turn ends.
			mPlayer.stopPlayTimeouts();
			cancelHandlerTasks();
			mPlayer.getStateMachine().changeToState(new WaitingState(mPlayer));
			break;
		case TypeOfMessage.TRUCO_ASK:
			mPlayer.stopPlayTimeouts();
			cancelHandlerTasks();
			// TrucoWaitingState.onFinish dismisses the balloon shown here.
			mPlayer.showTrucoBalloon();
			mPlayer.getStateMachine().changeToState(new TrucoWaitingState(mPlayer));
			break;
		case TypeOfMessage.DESTROY_GAME:
			cancelHandlerTasks();	
			break;
		// A timeout plays the lowest card through the same click path as a manual play.
		case TypeOfMessage.PLAY_TIMEOUT:
			((BottomPlayerFragment) mPlayer.getPlayerView()).performClickInCard(mPlayer.getLowestCard());
			if (Game.getInstance().isOnline()) {
				Game.getInstance().sendAutoPlayChatMessage();
			}
			break;
        }

		return false;
	}
	
	/**
	 * After a random delay of 500 to 1499 ms the bot runs play(). If it picked no card and decided
	 * to CALL, a truco ask is sent and no card is played. If it picked no card and made no call,
	 * it falls back to its lowest card. The chosen card goes to the game with the bot's hidden
	 * flag.
	 */
	private void makeAutoPlay() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				BotPlayer myBotPlayer = (BotPlayer) mPlayer;
				myBotPlayer.play();
				
				Card card  = myBotPlayer.getCardToPlay(); 
                if (card == null) {
					if (mPlayer.getTrucoDecision() == Player.TrucoDecision.CALL) {
						Game.getInstance().handleUITrucoAskMessage();
						return;
					} else {
						card = mPlayer.getLowestCard();
					}
                }
                Game.getInstance().handleUIPlayCardMessage(card, myBotPlayer.isPlayHidden());
			}
		}, new Random().nextInt(1000) + 500);
	}

	private void showPlayOptionsMenu() {
	    // Which buttons are enabled depends on the round value, whether this team already asked
	    // for truco, and the match's mao de onze and mao de ferro flags.
	    int roundValue = Game.getInstance().getRound().getRoundValue();
	    boolean isAskedForTruco = mPlayer.getTeam().isAskedForTruco();
	    
	    Match match = Game.getInstance().getMatch();
	    
	    Game.getInstance().getScene().getPlayOptionsMenu()
	    						     .enableMenuButtons(roundValue, isAskedForTruco, 
	    						    		            match.isMaoDeOnze(),
	    						    		            match.isMaoDeFerro());
	}

	@Override
	public void setOwner(Player owner) {
		super.setOwner(owner);
		
		// When a new player starts as a bot, it thinks of what to play and there is no scheduled task.
        if (mPlayer instanceof BotPlayer) {
            makeAutoPlay();
        }

	}
	
}
