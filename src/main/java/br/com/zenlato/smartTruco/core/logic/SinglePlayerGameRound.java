/*
 * Plays one game round of single-player Truco as a sequence of up to three playing rounds, driven
 * on a worker thread that polls the shared atomic flags in SharedTypes to stop or pause. Each
 * playing round gets its starting player and score value from the round before it. Earlier results
 * are passed into the next round and shown on the UI before it starts. After each playing round
 * the win rules decide whether the game round is over; if so, m_gameRoundValue and
 * m_playerGameRoundFinish are set, the end animation runs and the loop breaks. setPlayers has to
 * run before playGameRound so every playing round has its players.
 */
package br.com.zenlato.smartTruco.core.logic;

import android.util.Log;

import br.com.zenlato.smartTruco.core.ai.SinglePlayerAIGameController;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.Card;

/**
 * Represents a game round in the game Truco.
 * A game round is reached after one team wins the best of three rounds
 * or a card is thrown already showing which team will win regardless of further rounds (and then
 * neither of the teams score points since it's a draw).
 *
 * @see GameRound
 * @see PlayingRound
 */
//TODO remove all logs
public class SinglePlayerGameRound extends GameRound {
	/**
	 * Index is the playing round number minus one; later rounds read the draw flag and finishing
	 * player of earlier entries.
	 */
	private SinglePlayerPlayingRound[] mPlayingRounds = new SinglePlayerPlayingRound[3];

	/**
	 * Creates a new instance mantaining an instance of AIGameController,
	 * around which the UI and AI work.
	 *
	 * @param aiGameController controller shared by the UI and the AI
	 */
	public SinglePlayerGameRound(SinglePlayerAIGameController aiGameController) {
		super(aiGameController);

		// All three are built up front, so playGameRound can read the results of mPlayingRounds[i
		// - 2] and [i - 3] without null checks.
		for (int i = 0; i < 3; i++) {
			mPlayingRounds[i] = new SinglePlayerPlayingRound(aiGameController);
		}
	}

	/**
	 * Returns the team the given player belongs to.
	 *
	 * @param player number of the player, value must be between 1 to 4.
	 * @return 1 for odd players, 2 for even players
	 */
	@Override
	protected byte getTeam(byte player) {
		// Players 1 and 3 map to team 1 (left score on the UI), players 2 and 4 to team 2 (right
		// score).
		return player % 2 == 0 ? (byte) 2 : (byte) 1;
	}

	/**
	 * Starts the three playing rounds.
	 * Manipulates UI and playing round data according to what happened in the previous playing round.
	 */
	@Override
	public void playGameRound() {
		byte mRoundScoreValue;
		byte mPlayerRoundStart;

		int i;
		Card mCardVira = null;

		// i is the 1-based playing round number; the loop ends early on a stop request or once a
		// win rule sets playGameRound.
		for (i = 1; i <= 3; i++) {

			// A stop checked here leaves m_gameRoundValue and m_playerGameRoundFinish untouched by
			// this method.
			if (SharedTypes.stopThread.get()) {
				break;
			}
			SinglePlayerPlayingRound mSinglePlayerPlayingRound = mPlayingRounds[i - 1];
			mSinglePlayerPlayingRound.setRoundNumber((byte) i);
			SharedTypes.playingRoundNumber.set(i);
			if (i == 1) {	//first playing round's info

				// Polls every 500 ms while paused; an interrupt is only printed, so waiting goes
				// on.
				while (SharedTypes.pauseThread.get()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				mAIGameController.uiSetBothRoundScores(0, 0);
				// The starter rotates one past the last game round's starter, wrapping to 1 past
				// the player count: with 4 players and a last start of 4, 5 becomes 1; a last
				// start of 0 gives 1.
				mPlayerRoundStart = (byte) (m_playerLastGameRoundStart + 1);
				m_playerCurrentGameRoundStart = mPlayerRoundStart;
				if (m_playerCurrentGameRoundStart > m_players.length) {
					m_playerCurrentGameRoundStart = 1;
				}
				// Each game round starts worth 1 point, with the truco request state cleared so
				// raises and quits from the last game round don't carry over.
				mRoundScoreValue = 1;
				SharedTypes.playerHasAskedForTruco.compareAndSet(true, false);
				SharedTypes.playerHasQuit.compareAndSet(true, false);
				SharedTypes.playerWhoAskedForTruco.set(0);
				SharedTypes.numberOfTimesTrucoWasRaised.set(0);
			} else {	//second and third playing rounds' info
				// Later rounds begin with the player who finished the previous one and inherit its
				// score value, so a truco raise holds for the rest of the game round.
				mPlayerRoundStart = mPlayingRounds[i - 2].getPlayerRoundFinish();
				mRoundScoreValue = mPlayingRounds[i - 2].getRoundScoreValue();
			}

			if (mPlayerRoundStart > m_players.length) {
				mPlayerRoundStart = 1;
			}
			mSinglePlayerPlayingRound.setPlayerRoundStart(mPlayerRoundStart);
			mSinglePlayerPlayingRound.setRoundScoreValue(mRoundScoreValue);
			// Published in SharedTypes so other threads read the current stake.
			SharedTypes.playingRoundValue.set(mRoundScoreValue);

			byte firstRoundWinner;
			//show the results of the previous playing rounds
			switch (i) {

				case 1:
					break;
				case 2:
					if (mPlayingRounds[i - 2].getDraw()) {
						// DRAW is the sentinel for a drawn hand; it is passed on to
						// setFirstRoundWinner and sendPlayerWinnerToast and tested below, so it
						// must stay outside 1 to 4.
						firstRoundWinner = PlayingRound.DRAW;
					} else {
						firstRoundWinner = mPlayingRounds[i - 2].getPlayerRoundFinish();	//winner
					}

					while (SharedTypes.pauseThread.get()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Round 2 learns who won round 1; on a draw both sides get 1 round point, else
					// the winner's side (left for players 1 and 3) gets it.
					mSinglePlayerPlayingRound.setFirstRoundWinner((short) firstRoundWinner);
					if (firstRoundWinner == PlayingRound.DRAW) {
						mAIGameController.uiSetLeftRoundScore(1);
						mAIGameController.uiSetRightRoundScore(1);
					} else if (firstRoundWinner == 1 || firstRoundWinner == 3) {
						mAIGameController.uiSetLeftRoundScore(1);
					} else {
						mAIGameController.uiSetRightRoundScore(1);
					}
					sendPlayerWinnerToast(firstRoundWinner);
					break;
				case 3:
					if (mPlayingRounds[i - 3].getDraw()) {
						firstRoundWinner = PlayingRound.DRAW;
					} else {
						firstRoundWinner = mPlayingRounds[i - 3].getPlayerRoundFinish();	//winner
					}

					byte secondRoundWinner;
					if (mPlayingRounds[i - 2].getDraw()) {
						secondRoundWinner = PlayingRound.DRAW;
					} else {
						secondRoundWinner = mPlayingRounds[i - 2].getPlayerRoundFinish();	//winner
					}

					// Round 3 gets both earlier results; the UI shows 2 on the side that won round
					// 2, or on both sides if it was drawn.
					mSinglePlayerPlayingRound.setFirstRoundWinner((short) firstRoundWinner);
					mSinglePlayerPlayingRound.setSecondRoundWinner((short) secondRoundWinner);

					while (SharedTypes.pauseThread.get()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (secondRoundWinner == PlayingRound.DRAW) {
						mAIGameController.uiSetLeftRoundScore(2);
						mAIGameController.uiSetRightRoundScore(2);
					} else if (getTeam(secondRoundWinner) == 1) {
						mAIGameController.uiSetLeftRoundScore(2);
					} else {
						mAIGameController.uiSetRightRoundScore(2);
					}
					sendPlayerWinnerToast(secondRoundWinner);
					break;
			}

			// The vira card goes from one playing round to the next; it is null for the first.
			mSinglePlayerPlayingRound.setCardVira(mCardVira);

			if (! SharedTypes.stopThread.get()) {

				while (SharedTypes.pauseThread.get()) {

					try {

						Thread.sleep(500);

					} catch (InterruptedException e) {

						e.printStackTrace();

					}

				}

				// The code after this reads this playing round's result (draw, finisher, quit,
				// score value).
				mSinglePlayerPlayingRound.startRound(); // MAIN POINT -> START PLAYING ROUND
				Log.e("RoundDebug", "startRound()");
			}

			// Set to true once a rule below decides the game round; that triggers the end
			// animation and the break.
			boolean playGameRound = false;

			while (SharedTypes.pauseThread.get()) {

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}


			//Verifies if player retired
			if (mSinglePlayerPlayingRound.getPlayerQuit()) {

				// On a quit, the game round goes to the player the playing round reports as
				// finisher, at the stake in force when the quit happened; the round score on the
				// UI is skipped during mão de onze.
				m_gameRoundValue = mSinglePlayerPlayingRound.getRoundScoreValue();
				m_playerGameRoundFinish = mSinglePlayerPlayingRound.getPlayerRoundFinish();
				byte mWinningTeam = getTeam(m_playerGameRoundFinish);

				while (SharedTypes.pauseThread.get()) {

					try {
						Thread.sleep(500); //Check if the Game is paused.
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!SharedTypes.isMaoOnze.get()) {
					if (mWinningTeam == 1) {
						mAIGameController.uiSetLeftRoundScore(i);
					} else {
						mAIGameController.uiSetRightRoundScore(i);
					}
				}

				if (!SharedTypes.stopThread.get()) {
					sendTeamWinnerToast(mWinningTeam);
				}

				playGameRound = true;

			} else {

				// Round 1 alone never ends the game round unless someone quits.
				switch (i) {
					case 1:
						break;
					case 2:

						// A drawn round 2 after a won round 1 gives the game round to round 1's
						// winner; if both are drawn, play goes on to round 3.
						if (mSinglePlayerPlayingRound.getDraw()) {

							if (!mPlayingRounds[i - 2].getDraw()) {

								m_gameRoundValue = mSinglePlayerPlayingRound.getRoundScoreValue();
								m_playerGameRoundFinish = mPlayingRounds[i - 2].getPlayerRoundFinish();	//winning player
								byte mWinningTeam = getTeam(m_playerGameRoundFinish);

								while (SharedTypes.pauseThread.get()) {

									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
                /*Verifies team wins the Game's Round*/
								if (mWinningTeam == 1) {
									mAIGameController.uiSetLeftRoundScore(i);
								} else {
									mAIGameController.uiSetRightRoundScore(i);
								}

								if (!SharedTypes.stopThread.get()) {
									sendTeamWinnerToast(mWinningTeam);
								}

								playGameRound = true;
							}
						} else {
							// With two decided rounds, the game round ends only if the same team
							// won both; a split sends play to round 3.
							if (!mPlayingRounds[i - 2].getDraw()) {
								if (SinglePlayerAIGameController.checkIfPlayersAreOnTheSameTeam(mPlayingRounds[i - 2].getPlayerRoundFinish(), mSinglePlayerPlayingRound.getPlayerRoundFinish())) {
									m_gameRoundValue = mSinglePlayerPlayingRound.getRoundScoreValue();
									m_playerGameRoundFinish = mSinglePlayerPlayingRound.getPlayerRoundFinish();	//winning player (second playingRound)
									byte mWinningTeam = getTeam(m_playerGameRoundFinish);

									while (SharedTypes.pauseThread.get()) {

										try {
											Thread.sleep(500); //Check if the Game is paused.
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

									if (mWinningTeam == 1) {
										mAIGameController.uiSetLeftRoundScore(i);
									} else {
										mAIGameController.uiSetRightRoundScore(i);
									}
									if (!SharedTypes.stopThread.get()) {
										sendTeamWinnerToast(mWinningTeam);
									}

									playGameRound = true;
								}
							} else {
								// Round 1 drawn and round 2 won: round 2's winner takes the game
								// round.
								m_gameRoundValue = mSinglePlayerPlayingRound.getRoundScoreValue();
								m_playerGameRoundFinish = mSinglePlayerPlayingRound.getPlayerRoundFinish();	//winning player (second playingRound)
								byte mWinningTeam = getTeam(m_playerGameRoundFinish);

								while (SharedTypes.pauseThread.get()) {

									try {
										Thread.sleep(500); //Check if the Game is paused.
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								if (mWinningTeam == 1) {
									mAIGameController.uiSetLeftRoundScore(i);
								} else {
									mAIGameController.uiSetRightRoundScore(i);
								}

								if (!SharedTypes.stopThread.get()) {
									sendTeamWinnerToast(mWinningTeam);
								}

								playGameRound = true;
							}
						}
						break;
					case 3:
						// If rounds 1 and 2 are both drawn, round 3 decides; if all three are
						// drawn the game round is worth 0, the finisher is 0, and both sides are
						// updated. Round 1 drawn with round 2 won never reaches here, since it
						// ended at round 2.
						if (mPlayingRounds[i - 3].getDraw()) {
							if (mPlayingRounds[i - 2].getDraw()) {
								if (mSinglePlayerPlayingRound.getDraw()) {

									m_gameRoundValue = 0;	//draw
									m_playerGameRoundFinish = 0;

									while (SharedTypes.pauseThread.get()) {

										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}


									mAIGameController.uiSetLeftRoundScore(i);
									mAIGameController.uiSetRightRoundScore(i);

									if (!SharedTypes.stopThread.get()) {
										sendTeamWinnerToast((byte) 0);
									}

									playGameRound = true;

								} else {

									m_gameRoundValue = mSinglePlayerPlayingRound.getRoundScoreValue();
									m_playerGameRoundFinish = mSinglePlayerPlayingRound.getPlayerRoundFinish();	//winning player (third playingRound)
									byte mWinningTeam = getTeam(m_playerGameRoundFinish);

									while (SharedTypes.pauseThread.get()) {

										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

									if (mWinningTeam == 1) {
										mAIGameController.uiSetLeftRoundScore(i);
									} else {
										mAIGameController.uiSetRightRoundScore(i);
									}

									if (!SharedTypes.stopThread.get()) {
										sendTeamWinnerToast(mWinningTeam);
									}

									playGameRound = true;

								}
							}
						} else {
							// Reaching round 3 with round 1 decided means a split after round 2 (a
							// drawn round 2 would have ended it there). A drawn round 3 gives the
							// game round to round 1's winner: team 1, team 2, draw gives team 1.
							if (!mPlayingRounds[i - 2].getDraw()) {
								if (mSinglePlayerPlayingRound.getDraw()) {
									m_gameRoundValue = mSinglePlayerPlayingRound.getRoundScoreValue();
									m_playerGameRoundFinish = mPlayingRounds[i - 3].getPlayerRoundFinish();	//winning player (first playingRound)
									byte mWinningTeam = getTeam(m_playerGameRoundFinish);

									while (SharedTypes.pauseThread.get()) {

										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

									if (mWinningTeam == 1) {
										mAIGameController.uiSetLeftRoundScore(i);
									} else {
										mAIGameController.uiSetRightRoundScore(i);
									}

									if (!SharedTypes.stopThread.get()) {
										sendTeamWinnerToast(mWinningTeam);
									}

									playGameRound = true;

								} else {

									m_gameRoundValue = mSinglePlayerPlayingRound.getRoundScoreValue();
									m_playerGameRoundFinish = mSinglePlayerPlayingRound.getPlayerRoundFinish();	//winning player (third playingRound)
									byte mWinningTeam = getTeam(m_playerGameRoundFinish);

									while (SharedTypes.pauseThread.get()) {

										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

									if (mWinningTeam == 1) {
										mAIGameController.uiSetLeftRoundScore(i);
									} else {
										mAIGameController.uiSetRightRoundScore(i);
									}

									if (!SharedTypes.stopThread.get()) {
										sendTeamWinnerToast(mWinningTeam);
									}

									playGameRound = true;

								}
							}
						}
						break;
					default:
						break;
				}
			}

			// Kept so the next playing round receives this round's vira.
			mCardVira = mSinglePlayerPlayingRound.getCardVira();

			if (playGameRound) {
				while (SharedTypes.pauseThread.get()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// animationRunning is raised before the UI animation starts; the loop below polls
				// every 200 ms until it is cleared or a stop is requested.
				SharedTypes.animationRunning.compareAndSet(false, true);
				mAIGameController.uiAnimEndGameRound();
				while (SharedTypes.animationRunning.get() && !SharedTypes.stopThread.get()) {

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Any remaining playing rounds are not played.
				break;
			}
		}
	} //End PlayGameRound

	@Override
	public void setPlayers(PlayerController[] players) {
		// The same player array is shared with all three playing rounds.
		m_players = players;
		for (int i = 0; i < 3; i++) {
			mPlayingRounds[i].setPlayers(players);
		}
	}
}
