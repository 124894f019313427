/*
 * Runs one player while a mao de onze offer waits for an answer. On start it marks the answer as
 * thinking and updates the card view. It then shows the choice layout for the local player or a
 * time balloon for the others, arms the online timeout and, for a bot, schedules an automatic
 * answer. An accept message moves the player to PlayingState or WaitingState, a fold makes it
 * wait, and a timeout answers by clicking the fold button.
 */
package br.com.zenlato.smartTruco.state_machine.state.player;

import android.os.Handler;
import android.util.Log;

import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.state_machine.entity.BotPlayer;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.entity.Round;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.smartTruco.ui.fragments.game.player.PlayerFragment;
import br.com.zenlato.statemachine.core.Telegram;

import java.util.List;
import java.util.Random;

public class MaoDeOnzeResponseState extends PlayerState {
	private static final String TAG = MaoDeOnzeResponseState.class.getName();

	public MaoDeOnzeResponseState(Player player) {
		super(player);
		mHandler = new Handler();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "Player " + mPlayer.getEntityId() + " onStart()");

		// Set before any bot answer is scheduled, so setOwner can tell an unanswered offer from an
		// answered one.
		mPlayer.setMaoDeOnzeResponse(Player.MaoDeOnzeResponse.THINKING);
		
		// A team that holds the player with id 1 gets its cards hidden; any other team gets them
		// shaken.
		if (mPlayer.getTeam().getPlayerById(1) != null) {
			mPlayer.getPlayerView().hideCardsOnShowingMaoDeOnze();
		} else {
			mPlayer.getPlayerView().shakeCardsOnShowingMaoDeOnze();
		}
		
		if (mPlayer.getEntityId() == TypeOfEntity.MY_PLAYER) {
			showMaoDeOnzeLayout();
		} else {
			mPlayer.getPlayerView().showBalloon(PlayerFragment.TypeOfBalloon.TIME);
		}

		if (Game.getInstance().isOnline()) {
			mPlayer.startPlayTimeout();	
		} 

		if (mPlayer instanceof BotPlayer) {
			makeAutoResponseForMaoDeOnze();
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
		switch (msg.getMsgType()) {
		case TypeOfMessage.ACCEPT_MAO_ONZE:
			Round round = Game.getInstance().getRound();
			// Compared by reference: only the player at the round's first-player index goes on to
			// play after an accept, and every other player waits.
			if (mPlayer == round.getPlayers()[round.getFirstPlayerOfRound()]) {
				mPlayer.getStateMachine().changeToState(new PlayingState(mPlayer));
			} else {
				mPlayer.getStateMachine().changeToState(new WaitingState(mPlayer));
			}
			break;
		case TypeOfMessage.FOLD_MAO_DE_ONZE:
			mPlayer.getStateMachine().changeToState(new WaitingState(mPlayer));
			break;
		case TypeOfMessage.DESTROY_GAME:
			cancelHandlerTasks();	
			break;
		case TypeOfMessage.PLAY_TIMEOUT:
			// Clicking the fold button sends the timeout through the same path as a manual fold.
			Game.getInstance().getScene().getMaoDeOnze().getFoldButton().performClick();
			if (Game.getInstance().isOnline()) {
				Game.getInstance().sendAutoPlayChatMessage();
			}
			break;
        }

		return false;
	}

	/**
	 * Waits 500 to 1499 ms on the inherited handler before the bot decides, because nextInt(1000)
	 * gives 0 to 999 plus 500. The answer is then passed to the game as if it were made in the UI.
	 */
	public void makeAutoResponseForMaoDeOnze() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Player.MaoDeOnzeResponse response = ((BotPlayer)mPlayer).makeMaoOnzeResponse();
				Game.getInstance().handleUIMaoDeOnzeResponseMessage(mPlayer, response);
			}
		}, new Random().nextInt(1000) + 500);
	}

	private void showMaoDeOnzeLayout() {
		List<Card> myCards = mPlayer.getCards();
		
		// The partner's cards stay null when there is no partner, so show() gets only this
		// player's cards.
		Player partner = Game.getInstance().getMyPartner(mPlayer);
		List<Card> partnerCards = null;
		if (partner != null) {
		    partnerCards = partner.getCards();
		}
		
		Game.getInstance().getScene().getMaoDeOnze().show(myCards, partnerCards);
	}

	@Override
	public void setOwner(Player owner) {
		super.setOwner(owner);
		
		// When a new player starts as a bot, its response is thinking and there is no scheduled task.
        if ((mPlayer instanceof BotPlayer) && (mPlayer.getMaoDeOnzeResponse() == Player.MaoDeOnzeResponse.THINKING)) {
    		makeAutoResponseForMaoDeOnze();
    	}

	}
	
}
