package br.com.zenlato.smartTruco.core.logic;

import android.content.Context;
import android.telephony.TelephonyManager;

import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.Card;

/**
 * Base class for one of the three playing rounds in a GameRound. It tracks whose turn it is, what
 * the round is worth and the vira card.
 */
public abstract class PlayingRound {
	// Represents the fact that a round has ended in a "Draw".
	public static final byte DRAW = 30;

	protected AIGameController mAIGameController;	// Pointer to the AIGameController

	// Here we declare the players this round class will manage
	protected PlayerController[] m_players;

	// The player that start the round.
	protected byte m_playerRoundStart;

	// The player that finished the round.
	protected byte m_playerRoundFinish;

	// Internal variable used to control who will play next this round
	protected byte m_playerTurn;

	// The current value of this round.
	protected byte m_roundScoreValue;

	// Values of the round number (is it the first, the second, or the third)
	protected byte m_roundNumber;

	// Control variable that is set when this round ended as a draw
	protected boolean m_draw;
	
	// Tells if the player quit or not
	protected boolean m_playerQuit;

	// The card turned on the table (vira). The manilha is the card value that follows it.
	protected Card m_cardVira;

	// Set when the game was paused by a phone call, so we wait a while before going on.
	protected boolean m_wasOnCall = false;
	
	// The system telephony service
	protected TelephonyManager m_telMngr;

	/** Constructor for the class */
	public PlayingRound(AIGameController aiGameController) {
		mAIGameController = aiGameController;
		m_players = null;
		m_playerRoundStart = 0;
		m_playerRoundFinish = 0;
		m_playerTurn = 0;
		m_roundScoreValue = 0;
		m_roundNumber = 0;
		m_draw = false;
		m_playerQuit = false;
		// The context must be able to return the telephony service. This is done once per round so
		// that call state can be checked without looking it up again.
		m_telMngr = (TelephonyManager) mAIGameController.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	} // public PlayingRound(AIGameController aiGameController) 

	/** Sets all the required value to start the playing round. What cards will be player, what cards needs to be set in the deck, telling which player
	 * starts the round, and who plays "next", etc */
	public abstract void startRound();

	/** Set the winner of this round. */
	public abstract void setRoundWinner();
	
	/** Here we set to all the AI the information about the vira card, since it's now set for this round */
	protected abstract void aiInformViraCardToAllPlayers();
	
	/** Here we do the specific case of "Mão de 11". */
	protected abstract void maoOnze();
	
	/** Here we set who should start this round */
	protected abstract void aiSetPlayerThatStartsTheRound();

	/** Checks if the player card that is put on the table is hidden or not */
	protected boolean checkIfTableCardIsHidden(int iPlayer) {
		// Slot 3 of the card views is the card the player has placed on the table. Slots 0 to 2
		// are the hand, so the array needs at least four entries.
		return m_players[iPlayer].getCardViews()[3].getHidden();
	}

	public Card getCardVira() {
		return m_cardVira;		
	}

	public boolean getDraw() {
		return m_draw;
	}

	public boolean getPlayerQuit() {
		return m_playerQuit;
	}

	public byte getPlayerRoundFinish() {
		return m_playerRoundFinish;
	}

	public short getPlayerRoundStart() {
		return m_playerRoundStart;
	}

	public byte getRoundScoreValue() {
		return m_roundScoreValue;
	}

	/** Increase the hand score in 3 points, when a truco accept is called
	 */
	protected void increaseRoundScoreValueTruco() {
		// The first truco raises 1 to 3. Later raises add 3 each, so 1 becomes 3, then 6, 9 and
		// 12.
		if (m_roundScoreValue == 1) {
			m_roundScoreValue = 3;
		} // if (m_roundScoreValue == 1)
		else {
			m_roundScoreValue += 3;
		} // if (m_roundScoreValue == 1) else

		// Clamped so that a raise never takes the round past the 12 points needed to win the set.
		if (m_roundScoreValue > 12)
			m_roundScoreValue = 12;

		// Save the current value of the score in this round. Used by the players to keep in mind how much they could score
		// or might have lost in the game round.
		SharedTypes.playingRoundValue.set(m_roundScoreValue);
	} // protected void increaseRoundScoreValueTruco()

	/** Checks if the card passed as parameter is one of the manilha of this round */
	protected boolean checkIfCardIsManilha(Card cardToCheck) {
		// If the card is the one right after the vira
		if (((cardToCheck.getValue().ordinal()) == (m_cardVira.getValue().ordinal()+1)) ||
		// Or the CardVira is the last on the list, so the manilha wraps around to '0'
			(((m_cardVira.getValue().ordinal()) == (Card.CardValue.values().length-1)) && (cardToCheck.getValue().ordinal() == 0))) 
		{
			return true;
		}
		else {
			return false;
		}
	}

	/** Wait for 2 seconds after returning from a phone call
	 */
	protected void waitReturnFromPhoneCall() {
		// Check if we paused the screen to receive a call. If we did, we make at least 2s of pause to make sure the
		// player is "back to game" smoothly
		if (m_wasOnCall) {
			try {
				// Gives the player at least 2 s after a call. The flag is cleared afterwards so
				// that only one wait happens per call.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_wasOnCall = false;
		}
	}

	/** Show or Hide the player turn indicator for the current playing player, depending of the parameter that is set to tell if should hide or place it */
	protected void setPlayerTurnIndicator(boolean hide) {
		// We have to decide the integer that will be passes as parameter, so the functions is called correctly
		int playerTurnAux = -1;

		// In a two player game, player 2 is shown at position 3. Using -1 on this parameter we hide.
		if (!hide) {
			// m_playerTurn is used as a UI position. With two players, player 2 sits opposite at
			// position 3, and -1 hides the indicator.
			playerTurnAux = m_playerTurn;
			if ( (SharedTypes.numberOfPlayers.get() == 2) && (playerTurnAux == 2) ) {
				playerTurnAux = 3;
			} // if ( (SharedTypes.numberOfPlayers == 2) ...
		}

		// Call the function to let the UI the will show the indicator know who it's supposed to be shown to
		mAIGameController.uiSetTurnIndicator(playerTurnAux);	
	} // protected void setPlayerTurnIndicator(...)

	/** Show the player turn indicator for the current playing Truco player */
	protected void setPlayerTurnTrucoIndicator() {
		// We have to decide the integer that will be passes as parameter, so the functions is called correctly
		int playerTurnAux = -1;

		// In a two player game, player 2 is shown at position 3.
		playerTurnAux = m_playerTurn-1;
		if ( (SharedTypes.numberOfPlayers.get() == 2) && (playerTurnAux == 2) ) {
			playerTurnAux = 3;
		} // if ( (SharedTypes.numberOfPlayers == 2) ...

		// Call the function to let the UI the will show the indicator know who it's supposed to be shown to
		mAIGameController.uiSetTurnIndicator(playerTurnAux);
	} // protected void setPlayerTurnTrucoIndicator()

	public void setCardVira(Card cardVira) {
		m_cardVira = cardVira;
	}

	/** Set the winner of the first hand */
	public void setFirstRoundWinner(short firstRoundWinner) {
	}
	
	/** Sets the player that starts the round */
	public void setPlayerRoundStart(byte playerRoundStart) {
		m_playerRoundStart = playerRoundStart;
	}

	/** Set the current Round Number */ 
	public void setRoundNumber(byte roundNumber) {
		m_roundNumber = roundNumber;
	}

	/** Set's the value this round is worth.
	 * @param roundScoreValue: the value to set the playing hand.
	 */
	public void setRoundScoreValue(byte roundScoreValue) {
		m_roundScoreValue = roundScoreValue;
	}

	/** Set the winner of the second hand */
	public void setSecondRoundWinner(short secondRoundWinner) {
	}

	/** Set the winner of the third hand */
	public void setThirdRoundWinner(short thirdRoundWinner) {
	}

	/** Set's the current players, with pointers to all the players */
	public void setPlayers(PlayerController[] players) {
		m_players = players;
	}
}
