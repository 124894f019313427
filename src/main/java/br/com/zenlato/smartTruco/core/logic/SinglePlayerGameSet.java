package br.com.zenlato.smartTruco.core.logic;

import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.ai.SinglePlayerAIGameController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;

/**
 * Represents a game set in the game Truco.
 * A game set is reached when either team reaches 12 points.
 *
 * @see GameSet
 * @see GameRound
 */
public class SinglePlayerGameSet extends GameSet {

	/**
	 * Creates a new instance mantaining an instance of AIGameController,
	 * around which the UI and AI work.
	 *
	 * @param aiGameController controller shared by the UI and the AI
	 */
	public SinglePlayerGameSet(AIGameController aiGameController) {
		super(aiGameController);
	}

	/**
	 * Starts a game round (that in turn starts playing three playing rounds...).
	 * Computes the score in game rounds and game.
	 */
	@Override
	public void playGameRound() {
		mAIGameController.uiSetBothScores(m_SideOneScore, m_SideTwoScore);

		// Each pass plays one game round. The set ends when a side reaches 12 or the thread is
		// stopped.
		while (m_SideOneScore < 12 && m_SideTwoScore < 12) {
			if (SharedTypes.stopThread.get()) {
				break;
			}
			mGameRounds.add(new SinglePlayerGameRound((SinglePlayerAIGameController) mAIGameController));
			int index = mGameRounds.size() - 1;

			SinglePlayerGameRound mSinglePlayerGameRound = (SinglePlayerGameRound) mGameRounds.get(index);

			mSinglePlayerGameRound.setPlayers(m_players);

			// Both branches pass the same value. A value of 0 makes the first game round start
			// with player 1.
			if (m_playerLastGameRoundStart == 0) {
				mSinglePlayerGameRound.setPlayerLastGameRoundStart((byte) 0);
			} else {
				mSinglePlayerGameRound.setPlayerLastGameRoundStart(m_playerLastGameRoundStart);
			}

			if (! SharedTypes.stopThread.get()) {
				while (SharedTypes.pauseThread.get()) {

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				mSinglePlayerGameRound.playGameRound();

			}

			while (SharedTypes.pauseThread.get()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// A finishing player of 0 is the three-draw case, and it awards no points.
			if (mSinglePlayerGameRound.getPlayerGameRoundFinish() != 0) {

				// The finishing player goes from 1-4 to 0-3 here; players 1 and 3 score for side
				// one, and players 2 and 4 score for side two.
				switch (mSinglePlayerGameRound.getPlayerGameRoundFinish() - 1) {
					case 0:
					case 2:
						m_SideOneScore += mSinglePlayerGameRound.getGameRoundValue();
						// The score is capped at 12. For example, 10 plus a round worth 3 is
						// stored as 12, not 13.
						if (m_SideOneScore > 12) {
								m_SideOneScore = 12;
						}
						mAIGameController.getScore().setFirstPlayingRoundsScore(m_SideOneScore);
						mAIGameController.uiSetLeftScore(m_SideOneScore);
						break;
					case 1:
					case 3:
						m_SideTwoScore += mSinglePlayerGameRound.getGameRoundValue();
						if (m_SideTwoScore > 12) {
							m_SideTwoScore = 12;
						}
						mAIGameController.getScore().setSecondPlayingRoundsScore(m_SideTwoScore);
						mAIGameController.uiSetRightScore(m_SideTwoScore);
						break;
				}
			}

			m_playerLastGameRoundStart = mSinglePlayerGameRound.getPlayerCurrentGameRoundStart();
		}

		// A tie, which can happen after a stop, counts as a set for side two.
		if (m_SideOneScore > m_SideTwoScore) {
			mAIGameController.getScore().increaseFirstSetsScore(1);
		} else {
			mAIGameController.getScore().increaseSecondSetsScore(1);
		}

		int index = mGameRounds.size() - 1;
		if (index >= 0) {
			SinglePlayerGameRound mSinglePlayerGameRound = (SinglePlayerGameRound) mGameRounds.get(index);
			// The last round's start is kept so that the starting player keeps rotating if another set
			// follows.
			mSinglePlayerGameRound.setPlayerLastGameRoundStart(mSinglePlayerGameRound.getPlayerCurrentGameRoundStart());

			m_playerLastGameRoundStart = mSinglePlayerGameRound.getPlayerCurrentGameRoundStart();
		}
	}
}
