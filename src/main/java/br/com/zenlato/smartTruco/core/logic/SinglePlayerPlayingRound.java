package br.com.zenlato.smartTruco.core.logic;

import android.telephony.TelephonyManager;
import android.util.Log;

import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.ai.AIPlayerController;
import br.com.zenlato.smartTruco.core.ai.SinglePlayerAIGameController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

import java.util.ArrayList;

/**
 * Runs one playing round against AI opponents. Slot 0 of m_players is the human, player 1; every
 * other slot is cast to AIPlayerController, so slots 1 and up must hold AI controllers. Turn
 * numbers are 1-based, so player n sits at m_players[n-1].
 */
public class SinglePlayerPlayingRound extends PlayingRound {
	
	/** 
	 * Constructor.
	 * @param controller the single player game controller
	 */
	public SinglePlayerPlayingRound(SinglePlayerAIGameController controller) {
		super(controller);
	}
	
	/**
	 * This method inform all AI players of who's the "vira" card
	 * on that playing round.
	 */
	@Override
	protected void aiInformViraCardToAllPlayers() {
		// Starts at 1 so the human slot is never cast to AIPlayerController.
		for (int i = 1; i < m_players.length; i += 1) {
			final AIPlayerController player = (AIPlayerController)m_players[i];
			player.setCardVira(m_cardVira);
		}
	}
	
	/**
	 * This method sets the player that will start the round. It goes through
	 * all AI players and sets if they're the person who starts or not.
	 */
	@Override
	protected void aiSetPlayerThatStartsTheRound() {
		for (int i = 1; i < m_players.length; i += 1) {
			final AIPlayerController player = (AIPlayerController)m_players[i];
			
			// Slot i holds player i+1, so the turn number is compared with i+1. For example, if
			// m_playerRoundStart is 3, only m_players[2] is told it starts.
			if (m_playerRoundStart == i+1) {
				player.setStartTheRound(true);
			}
			else {
				player.setStartTheRound(false);
			}
		}
	}
	
	/**
	 * This method will check if someone has decided to surrender. The
	 * decision to surrender is computed by the AI.
	 * 
	 * @return Whether or not someone has left the round.
	 */
	private boolean checkIfSomeoneHasQuit() {
		// A quit from the human or the shared state counts first, so the AI flags are not read
		// once it is already set.
		if (SharedTypes.playerHasQuit.get())
			return true;
		
		for (int i = 1; i < m_players.length; i++) {
			final AIPlayerController player = (AIPlayerController) m_players[i]; 
			if (player.getQuit())
				return true;
		}
		
		return false;
	}
	
	/**
	 * This method runs the mao onze interaction for this playing round. If the
	 * human player's team is at 11, the human decides; otherwise the adversary
	 * AI decides.
	 */
	@Override
	protected void maoOnze() {
		// Set the cards on the mao onze screen
		final int scoreFirstTeam = mAIGameController.getScore().getFirstPlayingRoundsScore();
		// Only the human's team at 11 needs the hand and vira on the dialog, because only then
		// does the human decide.
		if (scoreFirstTeam == 11) {
			mAIGameController.uiMaoOnzeSetCards(m_players);
			mAIGameController.uiMaoOnzeSetViraCard(m_cardVira);
		}
		
		while(SharedTypes.pauseThread.get()) {
			try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		// The flag is raised before the animation starts. The UI is expected to clear it when the
		// animation ends, and the wait loop below depends on that.
		SharedTypes.animationRunning.compareAndSet(false, true);
		mAIGameController.uiAnimShowMaoOnze();
		
		// Determine if we should wait or not here...
		while(SharedTypes.pauseThread.get()) {
			try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		
		// Check if we have to wait for the animation to end or if it's already done.
		while(SharedTypes.animationRunning.get() && !SharedTypes.stopThread.get()) {
			try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		
		// While a call is active the round stays frozen. m_wasOnCall records it so
		// waitReturnFromPhoneCall can restore the screen.
		while(m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
			m_wasOnCall = true;
			try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		waitReturnFromPhoneCall();
		
		// Check if our team is at 11, then the human player decides
		if (scoreFirstTeam == 11) {
			// A decision of 0 means none yet. The human's dialog must set 1 or 2 for this loop to
			// end.
			while (SharedTypes.maoOnzeDecision.get() == AIGameController.MAO_ONZE_NOT_DECIDED && !SharedTypes.stopThread.get()) {
				try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
			}
		}
		else {
			// If not, we wait a bit and the adversary decides; the decision is
			// saved on the shared atomic variable so we can react to it.
			
			// First we wait a bit here before the adversary reacts
			try { Thread.sleep(1500); } catch (InterruptedException e) { e.printStackTrace(); }
			
			final AIPlayerController adversaryPlayerOne = (AIPlayerController) m_players[1];
			while(SharedTypes.pauseThread.get()) {
				try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
			}
			// The adversary's choice is read from SharedTypes.maoOnzeDecision right after this
			// call, so the call is expected to store it there.
			adversaryPlayerOne.getMaoOnzeDecision();
			
			mAIGameController.uiSetAIAdversaryMaoOnzeMessage(SharedTypes.maoOnzeDecision.get());
			
			while(SharedTypes.pauseThread.get()) {
				try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
			}
			// This delay keeps the adversary's message on screen before the dialog is hidden.
			try { Thread.sleep(700); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		
		// Now we process the decision. If user chose to stop the game mid way, we'll skip the rest
		if (!SharedTypes.stopThread.get()) {
			// 1 means play the hand, worth 3 points. 2 means refuse, which counts as a quit.
			// playerHasPlayed is also set so the turn loop does not wait for a card. Any other
			// value leaves the round unchanged.
			switch (SharedTypes.maoOnzeDecision.get()) {
				case AIGameController.MAO_ONZE_ACCEPT:
					m_roundScoreValue = 3;
					SharedTypes.playingRoundValue.set(m_roundScoreValue);
					break;
					
				case AIGameController.MAO_ONZE_FLEE:
					SharedTypes.playerHasQuit.compareAndSet(false, true);
					SharedTypes.playerHasPlayed.compareAndSet(false, true);
					break;
			}
		}
		
		while(m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
			m_wasOnCall = true;
			try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		waitReturnFromPhoneCall();
		
		// Wait while the thread is paused
		while(SharedTypes.pauseThread.get()) {
			try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		
		SharedTypes.animationRunning.compareAndSet(false, true);
		mAIGameController.uiAnimHideMaoOnze();
		
		// Now we proceed to end the animation
		while(SharedTypes.pauseThread.get()) {
			try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		
		// Check if we have to wait for the animation to end or if it's already done.
		while(SharedTypes.animationRunning.get() && !SharedTypes.stopThread.get()) {
			try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * This private method will run the Truco's phases logic. It will control all aspects of
	 * the Truco interaction between players in this round, from the moment someone decides
	 * to ask for "Truco", "Seis", "Nove" or "Doze".
	 * It will determine if player has accepted and so on.
	 * On this singleplayer version, it will interact between the human player and the AI.
	 */
	private void runTrucoLogic() {
		// Runs until the truco exchange is accepted, declined, or raised to its limit. Each raise
		// gives the other team the turn to answer, which is why this is a loop.
		boolean trucoLogicHasEnded = false;
		boolean teamTwoAskedForTruco = false;
	
		// Save this turn so we can use it later
		final byte nextPlayerTurn = (byte)SharedTypes.playerWhoAskedForTruco.get();

		// If the round scored will be more than 1, then increment the number of times it was raised
		if (m_roundScoreValue > 1)
			SharedTypes.numberOfTimesTrucoWasRaised.incrementAndGet();
		
		// This will loop until the Truco logic, which includes the initial action of asking
		// and the outcome of it, will get to an end (outcome accepted, denied or forward)
		while (!trucoLogicHasEnded && !SharedTypes.stopThread.get()) {
			// The human is player 1. Any asker on the other team means the human must answer.
			if (!SinglePlayerAIGameController.checkIfPlayersAreOnTheSameTeam((byte)1, (byte)SharedTypes.playerWhoAskedForTruco.get())  			// The asker is not on the human player's team
					&& SharedTypes.playerWhoAskedForTruco.get() != 1) 		// and is not the human player
				teamTwoAskedForTruco = true;
			else
				teamTwoAskedForTruco = false;
			
			// Check if team two asked for truco
			if (teamTwoAskedForTruco) {
				// Vibrate the phone's vibrator
				mAIGameController.getVibrateManager().trucoVibration();
				
				// Here we reset that the player hasn't reacted yet to the state from this variable
				SharedTypes.playerHasPlayed.compareAndSet(true, false);
				// Here we set that the player hasn't asked for truco yet
				SharedTypes.playerHasAskedForTruco.compareAndSet(true, false);
				// The human player can't make a card move while deciding
				SharedTypes.allowPlayerMove.compareAndSet(true, false);
				
				// We need to check if player isn't actually on the phone right now...
				while(m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
					m_wasOnCall = true;
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}
				waitReturnFromPhoneCall();
				
				// Play the sound first to mimic the animation
				SoundManager.getInstance().playTruco();
				
				// The sound plays before the dialog animation starts, so the two reach the player
				// together.
				SharedTypes.animationRunning.compareAndSet(false, true);
				mAIGameController.uiAnimShowTrucoDialog();
				
				// In a four player game the partner's hand status is shown
				if (SharedTypes.numberOfPlayers.get() == 4) {
					final AIPlayerController playerPartner = (AIPlayerController) m_players[2];
					
					// The partner's hand status is shown as advice. Statuses 3 to 5 map straight
					// to messages. Status 1 shows message 2 once the hand is at 9 or more, since
					// it can no longer be raised. Other statuses show nothing.
					switch(playerPartner.getTrucoHandStatus()) {
						case AIPlayerController.TRUCO_HAND_VERY_STRONG: {
							if (m_roundScoreValue < 9)
								mAIGameController.uiSetAIPlayerTrucoMessage(AIPlayerController.TRUCO_HAND_VERY_STRONG);
							else
								mAIGameController.uiSetAIPlayerTrucoMessage(AIPlayerController.TRUCO_HAND_VERY_STRONG_DO_NOT_RAISE);
							
							break;
						}
						
						case AIPlayerController.TRUCO_HAND_STRONG: {
							mAIGameController.uiSetAIPlayerTrucoMessage(AIPlayerController.TRUCO_HAND_STRONG);
							break;
						}
						
						case AIPlayerController.TRUCO_HAND_MEDIUM: {
							mAIGameController.uiSetAIPlayerTrucoMessage(AIPlayerController.TRUCO_HAND_MEDIUM);
							break;
						}
						
						case AIPlayerController.TRUCO_HAND_WEAK: {
							mAIGameController.uiSetAIPlayerTrucoMessage(AIPlayerController.TRUCO_HAND_WEAK);
							break;
						}
					}
				}
				else
					mAIGameController.uiSetAIPlayerTrucoMessage(AIPlayerController.TRUCO_NO_HAND);
				
				while(m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
					m_wasOnCall = true;
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}
				waitReturnFromPhoneCall();
				
				// Now we need to wait for Player One (human) interaction
				while (!SharedTypes.playerHasPlayed.get() && !SharedTypes.stopThread.get()) {
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}
				
				// 0 accepts, 1 raises and hands the answer to the next player, 2 gives up. Any
				// other value changes nothing here and the loop asks again.
				switch (SharedTypes.playerTrucoDecision.get()) {
					// Player accepted the Truco.
					case AIPlayerController.TRUCO_ACCEPT: {
						increaseRoundScoreValueTruco();
						trucoLogicHasEnded = true;
						break;
					}
					
					// Player raised the call.
					case AIPlayerController.TRUCO_RAISE: {
						increaseRoundScoreValueTruco();
						SharedTypes.numberOfTimesTrucoWasRaised.incrementAndGet();
						SharedTypes.playerHasAskedForTruco.compareAndSet(false, true);
						
						// Set next player that will have to decide
						SharedTypes.playerWhoAskedForTruco.set(SharedTypes.playerWhoAskedForTruco.get() + 1);
						// Wraps the asker back to player 1 past the last seat. For example, with 4
						// players, 4+1=5 becomes 1, and with 2 players, 2+1=3 becomes 1.
						if ((SharedTypes.numberOfPlayers.get() == 4 && SharedTypes.playerWhoAskedForTruco.get() == 5) ||
								(SharedTypes.numberOfPlayers.get() == 2 && SharedTypes.playerWhoAskedForTruco.get() == 3)) {
							SharedTypes.playerWhoAskedForTruco.set(1);
						}
						break;
					}
					
					// Player surrendered.
					case AIPlayerController.TRUCO_FLEE: {
						SharedTypes.playerHasQuit.compareAndSet(false, true);
						trucoLogicHasEnded = true;
						break;
					}
				}
				
				SharedTypes.animationRunning.compareAndSet(false, true);
				mAIGameController.uiAnimHideTrucoDialog();
				// After a raise the wait for the hide animation is skipped, so the next dialog
				// follows at once.
				while (SharedTypes.animationRunning.get() 
						&& SharedTypes.playerTrucoDecision.get() != AIPlayerController.TRUCO_RAISE 
						&& !SharedTypes.stopThread.get()) {
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}
				
				setPlayerTurnTrucoIndicator();
			}
			// Player one's team asked for truco
			else {
				// Here we reset that the player hasn't reacted yet to the state from this variable
				SharedTypes.playerHasPlayed.compareAndSet(true, false);
				// Here we set that the player hasn't asked for truco yet
				SharedTypes.playerHasAskedForTruco.compareAndSet(true, false);
				// Since it's this player who asked, we don't allow him to play
				SharedTypes.allowPlayerMove.compareAndSet(true, false);
				
				while(m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
					m_wasOnCall = true;
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
					waitReturnFromPhoneCall();
				}
				
				// Play the truco sound before showing the dialog
				SoundManager.getInstance().playTruco();
				
				SharedTypes.animationRunning.compareAndSet(false, true);
				mAIGameController.uiAnimShowTrucoFromPlayerDialog();
				while(SharedTypes.animationRunning.get() && !SharedTypes.stopThread.get()) {
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}
				
				AIPlayerController otherPlayer = null;
				// The AI that answers is the one at this index in m_players.
				AIPlayerController playerWhoNeedsToDecide = (AIPlayerController) m_players[SharedTypes.playerWhoAskedForTruco.get()]; 
				
				int finalTrucoDecision = AIPlayerController.TRUCO_ACCEPT;
				
				// In a four player game both adversaries decide together
				if (SharedTypes.numberOfPlayers.get() == 4) {
					// In a four player game the partner of the answering AI also votes. Only
					// askers 1 and 3 have a partner set here.
					switch(SharedTypes.playerWhoAskedForTruco.get()) {
						case 1: {
							otherPlayer = (AIPlayerController) m_players[3];
							break;
						}
						case 3: {
							otherPlayer = (AIPlayerController) m_players[1];
							break;
						}
					}

					final int aiTrucoDecision        = playerWhoNeedsToDecide.getTrucoDecision();
					final int aiOtherTrucoDecision   = otherPlayer.getTrucoDecision();
					
					// Raise beats accept, and accept beats decline. The hand is given up only if
					// both AIs decline, and then the answering AI is marked as quitting.
					if (aiTrucoDecision == AIPlayerController.TRUCO_RAISE || aiOtherTrucoDecision == AIPlayerController.TRUCO_RAISE)
						finalTrucoDecision = AIPlayerController.TRUCO_RAISE;
					else if (aiTrucoDecision == AIPlayerController.TRUCO_ACCEPT || aiOtherTrucoDecision == AIPlayerController.TRUCO_ACCEPT)
						finalTrucoDecision = AIPlayerController.TRUCO_ACCEPT;
					else {
						finalTrucoDecision = AIPlayerController.TRUCO_FLEE;
						playerWhoNeedsToDecide.setQuit(true);
					}
				}
				else {
					finalTrucoDecision = playerWhoNeedsToDecide.getTrucoDecision();
				}

				// Check how the AI responded to the player's request for Truco.
				// 0 = The AI decided to accept the initial Truco call
				// 1 = The AI decided to raise the call
				// 2 = AI decided to decline the call
				switch (finalTrucoDecision) {
					case AIPlayerController.TRUCO_ACCEPT: {
						increaseRoundScoreValueTruco();
						trucoLogicHasEnded = true;
						break;
					}
					
					case AIPlayerController.TRUCO_RAISE: {
						// The call can only be raised further below nine points
						if (m_roundScoreValue < 9) {
							increaseRoundScoreValueTruco();
							SharedTypes.numberOfTimesTrucoWasRaised.incrementAndGet();
							SharedTypes.playerHasAskedForTruco.compareAndSet(false, true);
							SharedTypes.playerWhoAskedForTruco.set(SharedTypes.playerWhoAskedForTruco.get() + 1);
							
							if ((SharedTypes.numberOfPlayers.get() == 4 && SharedTypes.playerWhoAskedForTruco.get() == 5) || 
									(SharedTypes.numberOfPlayers.get() == 4 && SharedTypes.playerWhoAskedForTruco.get() == 3)) {
								SharedTypes.playerWhoAskedForTruco.set(1);
							}
						}
						else {
							increaseRoundScoreValueTruco();
							trucoLogicHasEnded = true;
						}
						
						break;
					}
					
					case AIPlayerController.TRUCO_FLEE: {
						SharedTypes.playerHasQuit.compareAndSet(false, true);
						trucoLogicHasEnded = true;
						break;
					}
				}
				
				if (!SharedTypes.stopThread.get()) {
					try { Thread.sleep(1500); } catch (InterruptedException e) { e.printStackTrace(); }			
				}
				
				switch (finalTrucoDecision) {
					case AIPlayerController.TRUCO_ACCEPT:
						mAIGameController.uiSetAIAdversaryTrucoMessage(AIPlayerController.TRUCO_ACCEPT);
						break;
						
					case AIPlayerController.TRUCO_RAISE: {
						// After a raise only the top value of 12 shows the accept message, because
						// below it a new dialog follows.
						if (m_roundScoreValue == 12)
							mAIGameController.uiSetAIAdversaryTrucoMessage(AIPlayerController.TRUCO_ACCEPT);
						break;
					}
					
					case AIPlayerController.TRUCO_FLEE:
						mAIGameController.uiSetAIAdversaryTrucoMessage(AIPlayerController.TRUCO_FLEE);
						break;
				}
				
				// The extra pause is only for a final outcome, so the message can be read before
				// the dialog closes.
				if (!SharedTypes.stopThread.get() && trucoLogicHasEnded)
					try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }

				// Wait the phone call ends if it happens
				while(m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
					m_wasOnCall = true;
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}
				waitReturnFromPhoneCall();
				
				SharedTypes.animationRunning.compareAndSet(false, true);
				mAIGameController.uiAnimHideTrucoFromPlayerDialog();
				// When the exchange goes on, the wait for the hide animation is skipped so the
				// next loop can reopen a dialog.
				while (SharedTypes.animationRunning.get() && !SharedTypes.stopThread.get() && trucoLogicHasEnded) {
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}
				
				setPlayerTurnTrucoIndicator();
			}
		}

		// Now that Truco logic has ended, we set the current player turn to who initially
		// started the logic so we can return the control to the correct player
		m_playerTurn = nextPlayerTurn;
		
		// If we should allow player 1 to move again, we allow
		if (m_playerTurn == 1) {
			SharedTypes.allowPlayerMove.compareAndSet(false, true);
			mAIGameController.uiPrepareOptionsMenu();
		}
			
		
		// Now that everything has calmed down, we can reset the decision vars
		SharedTypes.playerHasPlayed.compareAndSet(true, false);
	}

	/**
	 * Sets m_playerRoundFinish and m_draw for this round. Card 3 of each hand is the card played
	 * on the table, and a hidden one means no card was played. Winners are 1-based player numbers.
	 */
	@Override
	public void setRoundWinner() {
		setPlayerTurnIndicator(true);

		// When someone quits, the winner is the player after the quitter's next seat. For example,
		// AI index 1 (player 2) quitting gives player 3, and past the last seat this wraps to 1.
		// If no AI quit, it was the human, and player 2 wins.
		if (m_playerQuit) {
			// Check which player left the game in order to set the playerRoundFinish
			boolean playerWasSet = false;
			
		    // Inner loop to go through all players starting from player two.
		    for (int i = 1; i < m_players.length && !SharedTypes.stopThread.get() ; i++) {
		    	final AIPlayerController aiPlayer = (AIPlayerController) m_players[i];
		    	
		        if (aiPlayer.getQuit()) {
		            m_playerRoundFinish = (byte) (i + 2);
		            if (m_playerRoundFinish > m_players.length)
		                m_playerRoundFinish = 1;
		            
		            m_draw = false;
		            playerWasSet = true;
		            break;
		        }
		    }
		    
		    if (!playerWasSet) {
		    	m_playerRoundFinish = 2;
		    	m_draw = false;
		    }
		    return;
		} 
		else {
			// Collects every player tied at the current highest card, so a tie only inside one
			// team is not counted as a draw.
			final ArrayList<Byte> playersDraw = new ArrayList<Byte>();
			
			// Card comparing logic. If the card of the player X is manilha, then
			// it's higher than any other card. If player Y has manilha, and player X
			// has manilha or not, then Player Y has higher card (or equal if drew).
			Card highestCard = m_players[m_playerRoundStart-1].getCardViews()[3].getModelCard();
			playersDraw.add(m_playerRoundStart);
			m_playerRoundFinish = m_playerRoundStart;
			m_draw = false;
			
			// This loop tries to get the winner of the round, whose card is the highest.
			int i = m_playerRoundStart;
			if (i > m_players.length-1)
				i = 0;

			while (!SharedTypes.stopThread.get()) {
				if (!m_players[i].getCardViews()[3].getHidden()) {
					final Card playerCard = m_players[i].getCardViews()[3].getModelCard();
					
					// If the current leader has no card on the table, the first card seen takes
					// the lead.
					if (checkIfTableCardIsHidden(m_playerRoundFinish-1)) {
						highestCard = playerCard;
						m_playerRoundFinish = (byte)(i+1);
						m_draw = false;                 // Case this is the first card played on the table
						playersDraw.clear();
						playersDraw.add(m_playerRoundFinish);
					}
					// If the player card is manilha, then it's the winner, no matter what the other players cards were.
					// That's why we try to check if the current highest player card is manilha. If yes, the highest
					// manilha wins. Otherwise, it has to have a higher value.
					else if (checkIfCardIsManilha(highestCard)) {
						if (checkIfCardIsManilha(playerCard)) {
							// Between two manilhas the higher suit wins
							if (playerCard.getSuit().ordinal() > highestCard.getSuit().ordinal()) {
								highestCard = playerCard;
								m_playerRoundFinish = (byte)(i+1);
								m_draw = false;
								playersDraw.clear();
								playersDraw.add(m_playerRoundFinish);
							}
						}
						
					}
					// If he current player card is manilha, then it's instantly the winner by now...
					else if (checkIfCardIsManilha(playerCard)) {
						highestCard = playerCard;
						m_playerRoundFinish = (byte)(i+1);
						m_draw = false;
						playersDraw.clear();
						playersDraw.add(m_playerRoundFinish);
					}
					else {
						// The first place we put an if is to check if it's the same value as the highest card on the table
						// The second is if the value is different and if it's greater as well
						// We use the enumValues from the Card model to check it
						if (playerCard.getValue().ordinal() == (highestCard.getValue().ordinal())) {
							highestCard = playerCard;
							m_playerRoundFinish = (byte) (i + 1);
							m_draw = true;
							playersDraw.add((byte)(i + 1));
						}
						else if (playerCard.getValue().ordinal() > highestCard.getValue().ordinal()) {
							highestCard = playerCard;
							m_playerRoundFinish = (byte) (i + 1);
							m_draw = false;
							playersDraw.clear();
							playersDraw.add(m_playerRoundFinish);
						}
					}
				}
				
				i += 1;
				if (i > m_players.length-1)
					i = 0;
				
				if (i == (m_playerRoundStart-1))
					break;
			}
			
			// This condition will be true in case the player who started the round 
			// didn't played any card, thus the round is a draw.
			if (m_playerRoundFinish == m_playerRoundStart && checkIfTableCardIsHidden(m_playerRoundStart - 1))
				m_draw = true;
			
			// The players in the draw array are from the same team, no need to call it drawing,
			// because it just needs to win once to get the whole hand.
			else if (playersDraw.size() == 2) {
				final boolean result = SinglePlayerAIGameController.checkIfPlayersAreOnTheSameTeam(playersDraw.get(0), 
																								   playersDraw.get(1));
				if (result)
					m_draw = false;
			}
		}
		
		// After getting who won the first round, we tell the AI players
		// whether their team won it
		if (m_roundNumber == 1) {
			if (SharedTypes.numberOfPlayers.get() == 2) {
				if (m_playerRoundFinish == 2)
					((AIPlayerController) m_players[1]).setWonFirstRound(true);
				else
					((AIPlayerController) m_players[1]).setWonFirstRound(false);
			}
			else {
				switch(m_playerRoundFinish) {
					case 1:
					case 3:
						((AIPlayerController) m_players[1]).setWonFirstRound(false);
						((AIPlayerController) m_players[2]).setWonFirstRound(true);
						((AIPlayerController) m_players[3]).setWonFirstRound(false);
						break;
						
					case 2:
					case 4:
						((AIPlayerController) m_players[1]).setWonFirstRound(true);
						((AIPlayerController) m_players[2]).setWonFirstRound(false);
						((AIPlayerController) m_players[3]).setWonFirstRound(true);
						break;
				}
			}
		}
		
		if (m_draw && m_roundNumber == 1) {
			for (int j = 1; j < m_players.length; j++) {
				final AIPlayerController player = (AIPlayerController) m_players[j];
				player.setFirstRoundDraw(true);
			}
		}
	}

	/**
	 * Runs one round: it deals or redraws the table, handles mao onze, then cycles turns until
	 * every player has played or someone quits. Each wait yields to pause, calls and stopThread.
	 */
	@Override
	public void startRound() {
		// This variable controls if we were on the phone or not. It will be set to true
		// if we get a phone call while we're playing.
		m_wasOnCall = false;
		
		// Clears the AI quit flags from earlier rounds, because checkIfSomeoneHasQuit reads them.
		for (int i = 1; i < m_players.length; i++) {
			((AIPlayerController)m_players[i]).setQuit(false);
		}
		
		while(m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
			m_wasOnCall = true;
			try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		waitReturnFromPhoneCall();

		// Whether the human player's turn animation has been shown, whether the turn
		// indicator has been set, and how many players already played this round.
		boolean playerTurnHasBeenSet = false;
		boolean animPlayerTurnHasBeenSet = false;
		byte numberOfPlayersWhoAlreadyPlayed = 0;
		
		final int scoreFirstTeam = mAIGameController.getScore().getFirstPlayingRoundsScore();
		final int scoreSecondTeam = mAIGameController.getScore().getSecondPlayingRoundsScore();

		// On the first round reset the mao onze decision and the AI first round flags
		if (m_roundNumber == 1) {
			SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_NOT_DECIDED);
			SharedTypes.isMaoOnze.compareAndSet(true, false);
			SharedTypes.isMaoFerro.compareAndSet(true, false);
			for (int i = 1; i < m_players.length; i += 1) {
				((AIPlayerController)m_players[i]).setFirstRoundDraw(false);
				((AIPlayerController)m_players[i]).setWonFirstRound(false);
			}
		}
		
		// Both teams at 11: mao de ferro
		if (scoreFirstTeam == 11 && scoreSecondTeam == 11) {
			SharedTypes.isMaoFerro.compareAndSet(false, true);
		}
		
		if (!SharedTypes.stopThread.get()) {
			while(SharedTypes.pauseThread.get()) {
				try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
			}
			SharedTypes.animationRunning.compareAndSet(false, true);
			m_cardVira = mAIGameController.setScreenForNumberOfPlayers(m_roundNumber, m_cardVira);
			
			// This wait does not check stopThread, so the UI must clear animationRunning.
			while (SharedTypes.animationRunning.get()) {
				try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
			}
			
			// Tell the AI players the vira card and set the first turn if none was set yet
			aiInformViraCardToAllPlayers();
			if (m_playerTurn == 0)
				m_playerTurn = m_playerRoundStart;
			
			
			// Make sure going in, that it doesn't allow for an actual move until
			// everything is rendered after a possible phone call
			SharedTypes.allowPlayerMove.compareAndSet(true, false);
			
			// Reset the played flag before the round starts
			SharedTypes.playerHasPlayed.compareAndSet(true, false);
			
			while(m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
				m_wasOnCall = true;
				try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
			}
			waitReturnFromPhoneCall();
			
			while(SharedTypes.pauseThread.get()) {
				try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
			}
			mAIGameController.uiSetScreenForNumberOfPlayers(m_roundNumber);
			
			// Cards are only dealt on the first round
			if (m_roundNumber == 1) {
				SharedTypes.animationRunning.compareAndSet(false, true);
				mAIGameController.uiAnimDistributeCards(m_playerTurn);
			}

			while(SharedTypes.pauseThread.get()) {
				try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
			}
			
			// Initially we haven't set who was the first player that should make a move so we can
			// draw the animation of who it is, so this bool marks if it's done or not.
			playerTurnHasBeenSet = false;
			animPlayerTurnHasBeenSet = false;
	
			// This counter manages the number of players that already
			// made a move in this round.
			numberOfPlayersWhoAlreadyPlayed = 0;
			
			// Wait for the dealing animation to end, then handle the mao onze if needed.
			do {
				if (SharedTypes.stopThread.get()) {
					break;
				}
				else if (SharedTypes.animationRunning.get()) {
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}
				else {
					// We should check in here if the state of the game is set to be Mão de Onze
					// in order to do the interaction. This will be executed once.
					if (m_roundNumber == 1) {
						// Check if exactly one of the teams is at 11
						if ((scoreFirstTeam == 11 && scoreSecondTeam < 11) || (scoreFirstTeam < 11 && scoreSecondTeam == 11)) {
							SharedTypes.isMaoOnze.compareAndSet(false, true);
							maoOnze();
							break;
						}
					}
					break;
				}
			} while(true);
		}

		mAIGameController.getAnimationController().purgeSoundThreads();
		
		// Now inform which player is the one that starts this playing round
		aiSetPlayerThatStartsTheRound();
		
		do {
			if (SharedTypes.stopThread.get()) {
				break;
			}
			else {
				// Pause the Thread if receive the order to
				while(SharedTypes.pauseThread.get()) {
					try { Thread.sleep(500); } catch (InterruptedException e) { Log.e("smartTruco", e.getMessage()); }
				}

				// Check call state
				while(m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
					m_wasOnCall = true;
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}
				waitReturnFromPhoneCall();
				
				if (SharedTypes.animationRunning.get())
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				else {
					// If no turn was set yet, the player who starts the round plays first
		            if (m_playerTurn == 0)
		                m_playerTurn = m_playerRoundStart;

		            // Once every player has played, compute the round winner and leave the loop
		            if (numberOfPlayersWhoAlreadyPlayed >= m_players.length) {
		                // Computes the winner of the round, if it's a draw
		                // or not, and so forth.
		                setRoundWinner();

		                // The turn counter has wrapped to 2, so the human's turn highlight is
		                // taken back.
		                if (m_playerTurn == 2) {
		                    // Return the human player's turn animation
		                	while(SharedTypes.pauseThread.get()) {
		                		try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
		                	}
		                    
		                    SharedTypes.animateTopNames.compareAndSet(true, false);
		                    SharedTypes.animationRunning.compareAndSet(false, true);
		                    mAIGameController.uiAnimSetPlayerTurnReturn();

		                    while (SharedTypes.animationRunning.get()) {
		                        try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
		                    }

		                    if (numberOfPlayersWhoAlreadyPlayed < m_players.length) {
		                        setPlayerTurnIndicator(false);
		                    }
		                }
		                
		                // Set this value here to break the infinite loop...
		                break;
		            }

		            // In order to animate who's turn it is now.
		            if (!animPlayerTurnHasBeenSet) {
		                animPlayerTurnHasBeenSet = true;
		                setPlayerTurnIndicator(false);
		            }

		            // Animate the start of the human player's turn
		            if (m_playerTurn == 1 && !playerTurnHasBeenSet && !SharedTypes.playerHasQuit.get()) {
		            	while(SharedTypes.pauseThread.get()) {
		            		try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
		            	}
		            	
		                playerTurnHasBeenSet = true;
		                SharedTypes.animateTopNames.compareAndSet(false, true);
		                SharedTypes.animationRunning.compareAndSet(false, true);
		                mAIGameController.uiAnimSetPlayerTurn();
		            }
		            // Will switch from the player turn to the adversary's turn
		            else if (m_playerTurn != 1 && playerTurnHasBeenSet) {
		                while(SharedTypes.pauseThread.get()) {
		            		try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
		            	}
		                playerTurnHasBeenSet = false;
		                SharedTypes.animateTopNames.compareAndSet(true, false);
		                SharedTypes.animationRunning.compareAndSet(false, true);
		                mAIGameController.uiAnimSetPlayerTurnReturn();
		            } 
		            else {
		            	// Wait if it's on a phone call
		            	while(m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
		            		m_wasOnCall = true;
			            	try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
			            }
			            waitReturnFromPhoneCall();
			            
			    		// If it's an AI player's turn (the human player is 1), let it play
			    		if ((m_playerTurn > 1)
			    				&& (!SharedTypes.playerHasQuit.get())) {
			    			
			    	    	final AIPlayerController currentAIPlayer = (AIPlayerController) m_players[m_playerTurn-1];
			    	    	while(SharedTypes.pauseThread.get()) {
			            		try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
			            	}
		    	    		
		    	    		try { Thread.sleep(800); } catch (InterruptedException e) { e.printStackTrace(); }
		    	    		
		    	    		// Let the AI player make its move
		    	    		currentAIPlayer.play();
		    	    		
		    	    		// An AI that called truco has not played a card, so the card sound is
		    	    		// skipped.
		    	    		if (!SharedTypes.playerHasAskedForTruco.get()) {
			    	    		// Play the card sound unless the AI asked for truco
			    	    		SoundManager.getInstance().playCardHit();
		    	    		}
		    	    		
		    	    		while(SharedTypes.pauseThread.get()) {
			            		try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
			            	}
		            	}
		            	
		                // Nothing has been played yet, so the turn stays put and the loop polls
		                // again.
		                if (!SharedTypes.playerHasPlayed.get()) {
		                    try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
		                    continue;
		                }
		                else {
			            	while(m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			            		m_wasOnCall = true;
				            	try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				            }
			            	waitReturnFromPhoneCall();
			            	
		                    // This will activate only if player tried to
			                // play or he pressed a button with a truco action
			                SharedTypes.playerHasPlayed.compareAndSet(true, false);
		
			                // Increase the value of playerTurn so we can return
			                // a valid value and it lets the logic continue
			                m_playerTurn++;
			                
			                // In case it was a direct truco button action
				    		// Check AFTER the player has the right value and before
				    		// the execution of the turn count logic.
			    			while(SharedTypes.pauseThread.get()) {
			            		try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
			            	}
				    		// A truco press does not count as a played card, so
				    		// numberOfPlayersWhoAlreadyPlayed grows only when a real card is
				    		// played.
				    		if (SharedTypes.playerHasAskedForTruco.get()) {
				    			SharedTypes.playerWhoAskedForTruco.set(m_playerTurn-1);
				    			SharedTypes.playerWhoStartedTruco.set(m_playerTurn-1);
				    			runTrucoLogic(); // This method will control what happens truco related
				    		}
				    		else {
				    			// Player doesn't want to ask for truco yet, so we just keep playing it
				    			numberOfPlayersWhoAlreadyPlayed++;
		                		
				    			// While not everyone played, the turn indicator has to be set again
				    			if (numberOfPlayersWhoAlreadyPlayed < m_players.length)
				    				animPlayerTurnHasBeenSet = false;
				    		}
			            }
		
		            	// Wait while the thread is paused
		            	while(SharedTypes.pauseThread.get()) {
		            		try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
		            	}
		            	
		                // Check if someone has given up; if so the loop ends
		                if (!checkIfSomeoneHasQuit()) {
		                	// After the last player, wrap back to player one
			                if (m_playerTurn > m_players.length)
			                	m_playerTurn = 1;
			            
			                if (numberOfPlayersWhoAlreadyPlayed < m_players.length) {
				                if(!animPlayerTurnHasBeenSet) {
			        				// Make sure the turn indicator is set only once per turn
			                		animPlayerTurnHasBeenSet = true;
			                		setPlayerTurnIndicator(false);
				                }
			                	
			                }
			                else {
			                	// Everyone played, set the final turn indicator
			            		setPlayerTurnIndicator(true);
			            	}

			                try {
		    					// We need to wait here to make sure some card hit
		    					// the pile beforehand.
			                	if (m_playerTurn == 2)
			                		Thread.sleep(200);
			                	else
			                		Thread.sleep(200);
		    				} catch (InterruptedException e) {
		    					e.printStackTrace();
		    				}
		                }
		                // The player quit... we just stop the game from continue
		                else {
		                	m_playerQuit = true;
		                	setRoundWinner();
		                	
		                	if (playerTurnHasBeenSet) {
			                	SharedTypes.animateTopNames.compareAndSet(true, false);
			                    SharedTypes.animationRunning.compareAndSet(false, true);
			                    mAIGameController.uiAnimSetPlayerTurnReturn();
			                    while (SharedTypes.animationRunning.get()) {
			                        try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
			                    }
		                	}

		                    break;
		                }
		            }
				}
			} 
		}
		while(true);

		if (!SharedTypes.stopThread.get()) {
            // Waits here in case there's something else running
            while(SharedTypes.pauseThread.get()) {
        		try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
        	}
            
            SharedTypes.animationRunning.compareAndSet(false, true);
            mAIGameController.uiAnimEndPlayingRound();

            // Waits here for the animation to end...
            while(SharedTypes.animationRunning.get()) {
                try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
            }
            
            // Waits here in case there's something else running
            while(SharedTypes.pauseThread.get()) {
        		try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
        	}
        }
	}
}
