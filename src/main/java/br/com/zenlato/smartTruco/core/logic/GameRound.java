package br.com.zenlato.smartTruco.core.logic;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;

/**
 * One hand of up to three playing rounds. It records who started it, who finished it and how many
 * points it is worth.
 */
public abstract class GameRound {
	// We have a Game round with 3 score rounds. Here we declare this number.
	public static final byte NUMBER_OF_PLAYING_ROUNDS = 3;

	public enum Player {
		YOU,
		ADVERSARY
	} // public enum Player

	protected AIGameController mAIGameController;

	// The player that started the last Game round, used to know who starts the next one.
	protected byte m_playerLastGameRoundStart;

	// The player that starts the current Game round.
	protected byte m_playerCurrentGameRoundStart;

	// The player that finished the Game round. If it's 0, no player finished the round.
	protected byte m_playerGameRoundFinish;

	// This is the points that will be added to the team/player that won the round.
	protected byte m_gameRoundValue;

	protected PlayerController[] m_players;
	
	// Used to format strings in the methods
	protected StringBuilder sbText;

	public GameRound(AIGameController aiGameController) {
		mAIGameController = aiGameController;

		// A value of 0 means no previous start was given. BluetoothGameSet also passes 0 when its
		// own value is 0.
		m_playerLastGameRoundStart = 0;

		// We finally init other variables
		m_playerGameRoundFinish = 0;
		// The round is worth nothing until a subclass sets its value, so a round that was never
		// scored adds 0.
		m_gameRoundValue = 0;
		// A single builder is reused for every toast text. It is reset with setLength(0) each time
		// instead of being reallocated.
		this.sbText = new StringBuilder();
		
	} // public GameRound(AIGameController aiGameController) 

	/** Plays this Game Round */
	public abstract void playGameRound();

	/** Set's the game players, by passing the pointer to all the players, including me */ 
	public abstract void setPlayers(PlayerController[] players);
	
	/** Returns the team of the given player */
	protected abstract byte getTeam(byte player);

	public byte getGameRoundValue() {
		return m_gameRoundValue;
	}
	
	public byte getPlayerCurrentGameRoundStart() {
		return m_playerCurrentGameRoundStart;
	}

	/**
	 * Returns 0 when no player finished. Otherwise it is player index plus one, and callers
	 * subtract 1 before indexing m_players.
	 */
	public byte getPlayerGameRoundFinish() {
		return m_playerGameRoundFinish;
	}

	protected void setPlayerLastGameRoundStart(byte playerLastGameRoundStart) {
		m_playerLastGameRoundStart = playerLastGameRoundStart;
	}

	/** Make a player win toast
	 * @param playerWinner
	 */
	protected void sendPlayerWinnerToast(byte playerWinner) {
		while (SharedTypes.pauseThread.get()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The winner is 1-based here and the UI takes a 0-based index, hence the -1.
		mAIGameController.uiMakeToast(playerWinner-1);
	}

	/** Shows a toast telling which team won this GameRound, or that no point was won
	 * @param teamWinner
	 */
	protected void sendTeamWinnerToast(byte teamWinner) {
		// Wait while the game is paused
		while (SharedTypes.pauseThread.get()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Set the full information TEXT to the Toast
		this.sbText.setLength(0);
		// A team value of 0 means no point was won. 1 is the yellow team and any other value is
		// the red team.
		if (teamWinner == 0) {
			this.sbText.append(mAIGameController.getContext().
					getResources().getString(R.string.no_point_won));
		}
		else {
			if (teamWinner == 1) {
				this.sbText.append(mAIGameController.getContext().
						getResources().getString(R.string.yellow_team));			
			}
			else {
				this.sbText.append(mAIGameController.getContext().
						getResources().getString(R.string.red_team));	
			}
			this.sbText.append(" ");
			this.sbText.append(mAIGameController.getContext().
					getResources().getString(R.string.won_the_game_round));
		}	

		// Here we show the toast
		mAIGameController.uiMakeToastTeam(this.sbText.toString(), teamWinner);

		// Put a delay to show the toast
		try {
			// Blocks the game thread for 1.1 s so the toast stays visible before play goes on. An
			// interrupt cuts the delay short.
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	} // protected void sendTeamWinnerToast(byte teamWinner)
}
