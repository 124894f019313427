package br.com.zenlato.smartTruco.core.logic;

import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.ai.BluetoothAIGameController;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;

/**
 * Game set for Bluetooth matches. Every round it creates is a BluetoothGameRound, so
 * mAIGameController must be a BluetoothAIGameController or the cast in the loop throws
 * ClassCastException.
 */
public class BluetoothGameSet extends GameSet {

	public BluetoothGameSet(AIGameController aiGameController) {
		super(aiGameController);
	}

	/** Plays the Game rounds, counting the score, until one of the two teams reach the score of 12 */
	@Override
	public void playGameRound() {
		// Start the immediate play of the GameSet. This means that the Game rounds will go sequentially
		// until one of the two teams reach the score of 12.
		
		mAIGameController.uiSetBothScores(m_SideOneScore, m_SideTwoScore);

		// The loop is checked only between rounds. A stop request ends the set after the current
		// round returns, and a round that was stopped adds no score.
		while ( (m_SideOneScore < 12) && (m_SideTwoScore < 12) && (!SharedTypes.stopThread.get()) )
		{
			// The index of the round just added. It is never negative inside the loop, because a
			// round is added first.
			int lastGameRound;

			// Create a new GameRound and add to the group
			mGameRounds.add(new BluetoothGameRound((BluetoothAIGameController) mAIGameController));

			// Get the required info to pass to the last GameRound (last created)
			lastGameRound = mGameRounds.size() - 1;

			mGameRounds.get(lastGameRound).setPlayers(m_players);

			// Pass to the new GameRound the player that started the previous one
			if (m_playerLastGameRoundStart == 0) {
				mGameRounds.get(lastGameRound).setPlayerLastGameRoundStart((byte) 0);
			} else {
				mGameRounds.get(lastGameRound).setPlayerLastGameRoundStart(m_playerLastGameRoundStart);
			}

			// Let's check the special thread control cases
			if (!SharedTypes.stopThread.get()) {		
				// Check if there is a pause in the GameRound thread
				while (SharedTypes.pauseThread.get()) {
					try {
						// Polls the shared pause flag every 500 ms. An interrupt is only printed,
						// so the wait goes on until the flag clears.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Plays this GameRound (this will exit when the game round has ended at a player win or a draw, or when the thread is stopped)
				mGameRounds.get(lastGameRound).playGameRound();
			} // if (!SharedTypes.stopThread.get())

			// Check if there is a pause in the GameRound thread
			while (SharedTypes.pauseThread.get()) {
				// This second wait keeps scoring and UI updates from running while a pause begins
				// at the end of the round.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Verify what team won this GameRound
			// If the GameRound stopped before reaching a win or draw, we should not count any score for anyone
			if ((mGameRounds.get(lastGameRound).getPlayerGameRoundFinish() != 0))
			{
				// The playing rounds of this GameRound ended, so let's count the points
				int playerGameRoundFinish = mGameRounds.get(lastGameRound).getPlayerGameRoundFinish()-1;

				// Check the team of the player that finished the round
				PlayerController auxBluetoothPlayerController = m_players[playerGameRoundFinish];
				// A finish value of N means player index N-1, so 0 is kept free for "nobody
				// finished". Any team other than 1 scores for side two.
				if (auxBluetoothPlayerController.getTeam() == 1)
				{
					// Round values can add up past 12. For example, 10 plus a truco round of 3
					// gives 13, which is clamped to 12 and also ends the loop.
					m_SideOneScore += mGameRounds.get(lastGameRound).getGameRoundValue();

					// The score never goes past the maximum (12)
					if (m_SideOneScore > 12)
						m_SideOneScore = 12;

					// Set's the TeamOne (or Player) score for the Game rounds and the UI
					mAIGameController.getScore().setFirstPlayingRoundsScore(m_SideOneScore);
					mAIGameController.uiSetLeftScore(m_SideOneScore);
				}
				else
				{
					m_SideTwoScore += mGameRounds.get(lastGameRound).getGameRoundValue();

					// The score never goes past the maximum (12)
					if (m_SideTwoScore > 12)
						m_SideTwoScore = 12;

					// Set's the TeamTwo (or Player) score for the Game rounds and the UI
					mAIGameController.getScore().setSecondPlayingRoundsScore(m_SideTwoScore);
					mAIGameController.uiSetRightScore(m_SideTwoScore);
				}
			} // if ((mGameRounds.get(lastGameRound).getPlayerGameRoundFinish() != 0))

			// Saves the last player that start the last Game round, to send to the next one know who starts
			m_playerLastGameRoundStart = mGameRounds.get(lastGameRound).getPlayerCurrentGameRoundStart();
		} // while ( (m_SideOneScore < 12) && (m_SideTwoScore < 12) ...

		// The Game ended, so now we update the statistics of the total games
		if (m_SideOneScore > m_SideTwoScore)
		{
			// A stopped set with tied scores, such as 0x0, goes to the else branch and is counted
			// as a win for side two.
			mAIGameController.getScore().increaseFirstSetsScore(1);
		}
		else
		{
			mAIGameController.getScore().increaseSecondSetsScore(1);
		}

		// Get the required info to pass to the last GameRound (last created)
		int lastGameRound = mGameRounds.size() - 1;

		if (lastGameRound >= 0) {
			// Saves the last player that start the last Game round, to send to the next one know who starts
			mGameRounds.get(lastGameRound).setPlayerLastGameRoundStart(mGameRounds.get(lastGameRound).getPlayerCurrentGameRoundStart());
			// Kept so that a later set can read who started the final round through
			// getPlayerLastGameRoundStart.
			m_playerLastGameRoundStart = mGameRounds.get(lastGameRound).getPlayerCurrentGameRoundStart();
		}
	} // public void playGameRound() 
}
