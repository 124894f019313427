/*
 * Runs a single-player game as a series of sets against the AI. The constructor builds the
 * animation controller and screen handler and links both to this controller. It also creates a
 * fresh score and deck and clears the shared move and animation flags. playGame creates one
 * SinglePlayerGameSet per set, gives it the players and the starting player, and plays it. It then
 * shows the set winner and stops early once a side holds a majority. SharedTypes flags let another
 * thread pause or stop that loop.
 */
package br.com.zenlato.smartTruco.core.ai;

import android.content.Context;
import android.util.Log;
import android.view.View;

import br.com.zenlato.smartTruco.animation.SinglePlayerAnimationController;
import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.core.handlers.AbstractGameScreenHandler;
import br.com.zenlato.smartTruco.core.handlers.SPGameScreenHandler;
import br.com.zenlato.smartTruco.core.logic.SinglePlayerGameSet;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.model.Score;
import br.com.zenlato.smartTruco.util.multimedia.VibrateManager;

public class SinglePlayerAIGameController extends AIGameController {

	/**
	 * One entry per set, sized from SharedTypes.numberOfMatches when the controller is built;
	 * playGame fills entries in order and reads the previous one to find who starts.
	 */
	private SinglePlayerGameSet[] mSinglePlayerGameSets; 
	
	public SinglePlayerAIGameController(int DISPLAY_WIDTH, int DISPLAY_HEIGHT,
			int DISPLAY_DENSITY, Context contextToSet) {
		m_context = contextToSet;
		m_vibrateManager = VibrateManager.getInstance();
		try {
			// Short pause before creating the animation controller.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mAnimController = new SinglePlayerAnimationController(DISPLAY_WIDTH, DISPLAY_HEIGHT, DISPLAY_DENSITY, contextToSet, this);
		mGameScreenHandler =  new SPGameScreenHandler(mAnimController);
		mGameScreenHandler = new SPGameScreenHandler(mAnimController);
		mGameScreenHandler.setContext(contextToSet);
		mGameScreenHandler.setAIGameController(this);
		// Default settings
		m_numberOfPlayers = NumberOfPlayersAllowed.TWO;
		m_score = new Score();
		mGameScreenHandler.setScore(m_score);
		m_cardDeck = new CardDeck();
		// Clear the shared state flags
		SharedTypes.allowPlayerMove.compareAndSet(true, false);
		SharedTypes.playerHasPlayed.compareAndSet(true, false);
		SharedTypes.animationRunning.compareAndSet(true, false);
		mSinglePlayerGameSets = new SinglePlayerGameSet[SharedTypes.numberOfMatches.get()];
	}
	
	@Override
	public AbstractGameScreenHandler getGameScreenHandler(){
		return mGameScreenHandler;
	}
	
	@Override
	public void playGame() {
		boolean endForLoop = false;

		// Ends after the configured number of sets, when another thread sets stopThread, or when a
		// side has already won a majority.
		for(int setsIndex = 0 ; setsIndex < SharedTypes.numberOfMatches.get() && !SharedTypes.stopThread.get() && !endForLoop; setsIndex++){
			mSinglePlayerGameSets[setsIndex]  = new SinglePlayerGameSet(this);
			
			mSinglePlayerGameSets[setsIndex].setPlayers(m_players);
			
			// The first set starts with player 0; later sets continue from the previous set.
			if(setsIndex  == 0){
				mSinglePlayerGameSets[setsIndex].setPlayerLastGameRoundStart( (byte)0);
			} else{
				// Carrying the last round starter forward keeps the starting player rotating
				// across sets instead of resetting to player 0.
				mSinglePlayerGameSets[setsIndex].setPlayerLastGameRoundStart(mSinglePlayerGameSets[setsIndex - 1].getPlayerLastGameRoundStart());
			}

			// Polls every 500 ms while paused, so a set never starts during a pause.
			while(SharedTypes.pauseThread.get() == true){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Inicia uma partida de 12 rodadas.
			mSinglePlayerGameSets[setsIndex].playGameRound();

			while(SharedTypes.pauseThread.get() == true){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Sides are numbered 1 and 2 and sets from 1; a tie in set points is credited to side
			// 2.
			if( mSinglePlayerGameSets[setsIndex].getSideOneScore() > mSinglePlayerGameSets[setsIndex].getSideTwoScore()){
				uiSetMatchScore(1, setsIndex + 1);
			}else{
				uiSetMatchScore(2, setsIndex + 1);
			}

			// Example: with 3 matches, after side 1 wins sets one and two the score is 2-0, the
			// loop ends and the 2 s pause is skipped; other match counts never end early.
			switch(SharedTypes.numberOfMatches.get()){
			case 3 : 
				if(m_score.getFirstSetsScore() == 2 || m_score.getSecondSetsScore() == 2){
					endForLoop = true;
				}
				break;
			case 5 : 
				if(m_score.getFirstSetsScore() == 3 || m_score.getSecondSetsScore() == 3){
					endForLoop = true;
				}
				break;
			}
			if(!endForLoop){
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
		}

		// Atualizar o placar e fim de jogo.
		if(m_score.getFirstPlayingRoundsScore() == 12 || m_score.getSecondPlayingRoundsScore() == 12)
		{
			// Only reached when a side's playing-round score is 12; a tie in sets passes false.
			if(m_score.getFirstSetsScore() > m_score.getSecondSetsScore()){
				uiSetGameEnd(true);
			}
			else
				uiSetGameEnd(false);

			setEndGame(true);
		}

		// Wait a while before finishing unless the thread was stopped.
		if(!SharedTypes.stopThread.get()){
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	
		if(mAnimController != null){
			mAnimController.cancelSoundThreads();
		}
	}

	@Override
	public Card setScreenForNumberOfPlayers(byte roundNumber, Card cardVira) {
		
		Card m_cardVira;
		
		// Round 1 draws the vira, then three cards each, alternating players 0 and 2 and, with
		// four players, 3 and 1: 7 cards for two players, 13 for four.
		if(roundNumber == 1){

			if(((SPGameScreenHandler)mGameScreenHandler).isInFirstRoundTutorial())
				m_cardDeck.setDeckFromFirstRoundTutorial();
			else if(((SPGameScreenHandler)mGameScreenHandler).isInThirdRoundTutorial())
				m_cardDeck.setDeckFromThirdRoundTutorial();
			else if(m_cardDeck.getDeckSize() == 7)
			{
				Log.e(TAG, "removing tutorial deck");
				// The tutorial deck is still in use; replace it with a full deck.
				m_cardDeck = new CardDeck();
				m_cardDeck.shuffleDeck();
			}
			else
				m_cardDeck.shuffleDeck();

			m_cardVira = m_cardDeck.getNextCard();
			uiSetViraCard(m_cardVira);

			for (int i = 0; i < 3; i++) {
				uiPlayerSetCard(0, i, m_cardDeck.getNextCard());
				uiPlayerSetCard(2, i, m_cardDeck.getNextCard());
				if (m_numberOfPlayers == NumberOfPlayersAllowed.FOUR) {
					uiPlayerSetCard(3, i, m_cardDeck.getNextCard());
					uiPlayerSetCard(1, i, m_cardDeck.getNextCard());
				}
			}
		}
		else
		{
			// Hide card slot 3 of every player
			uiPlayerSetVisibility(0, 3, View.INVISIBLE);
			uiPlayerSetVisibility(1, 3, View.INVISIBLE);
			uiPlayerSetVisibility(2, 3, View.INVISIBLE);
			uiPlayerSetVisibility(3, 3, View.INVISIBLE);
			// Later rounds reuse the vira passed in instead of drawing a new one.
			m_cardVira = cardVira;
		}

		// Unset player card 3
		uiPlayerSetCard(0, 3, null);
		uiPlayerSetCard(1, 3, null);
		uiPlayerSetCard(2, 3, null);
		uiPlayerSetCard(3, 3, null);
		
		return m_cardVira;
	}

	@Override
	public void startNewGame(NumberOfPlayersAllowed numberOfPlayers) {
		try {
			
			// Only the player count and score are reset; any exception is logged and rethrown to
			// the caller.
			m_numberOfPlayers = numberOfPlayers;
			// Reset current score data
			m_score.resetAll();
		} catch (Exception e) {
			Log.e(TAG, "startNewGame", e);
			throw e;
		}
	}


}
