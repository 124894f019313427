package br.com.zenlato.smartTruco.core.logic;

import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;

import java.util.ArrayList;

/**
 * Base class for one game up to 12 points. It holds the running scores of both sides and the
 * ordered list of rounds played.
 */
public abstract class GameSet {
	// The player that started the last Game round
	protected byte m_playerLastGameRoundStart = 0;

	// This is the current game score for each team
	protected byte m_SideOneScore;
	protected byte m_SideTwoScore;

	// The group of GameRounds that contains all the rounds of this Game, in it's correct order.
	protected ArrayList<GameRound> mGameRounds;

	protected AIGameController mAIGameController;
	
	// Set the array containing pointers of Players of this specific Game
	protected PlayerController[] m_players;

	public GameSet(AIGameController aiGameController) {
		mAIGameController = aiGameController;

		// Init the groups which we will add the Game rounds
		mGameRounds = new ArrayList<GameRound>();

		// Init and reset the score to zero
		m_SideOneScore = 0;
		m_SideTwoScore = 0;

		// Update the score to reflect the current score of 0x0
		mAIGameController.getScore().setFirstPlayingRoundsScore(m_SideOneScore);
		// Pushes 0x0 into the shared score right away, so a new set never shows the points left
		// over from the previous set.
		mAIGameController.getScore().setSecondPlayingRoundsScore(m_SideTwoScore);

	} // public GameSet(...)

	/** Plays the Game rounds, in successive order, adding the score to each team until one of the
	 * teams reaches 12 and wins the game
	 */
	public abstract void playGameRound();

	public void setPlayers(PlayerController[] players)
	{
		m_players = players;
	}

	public byte getPlayerLastGameRoundStart() {
		return m_playerLastGameRoundStart;
	}

	public byte getSideOneScore() {
		return m_SideOneScore;
	}
	
	public byte getSideTwoScore() {
		return m_SideTwoScore;
	}
	
	public void setPlayerLastGameRoundStart(byte playerLastGameRoundStart) {
		m_playerLastGameRoundStart = playerLastGameRoundStart;
	}
}
