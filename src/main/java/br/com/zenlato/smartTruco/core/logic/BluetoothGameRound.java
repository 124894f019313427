/*
 * Plays one game round as up to three playing rounds, each run by a reused BluetoothPlayingRound,
 * and decides which team takes it and for what value. playGameRound picks each round's starter and
 * score value, shows earlier round winners on the UI, and runs the round. It then applies the draw
 * and same-team rules to either stop or go on, leaving the result in the inherited
 * m_gameRoundValue and m_playerGameRoundFinish. Other threads steer it through SharedTypes flags:
 * stopThread aborts, pauseThread holds it in 500 ms sleeps before each UI step, and
 * animationRunning blocks until the end animation finishes.
 */
package br.com.zenlato.smartTruco.core.logic;

import br.com.zenlato.smartTruco.core.ai.BluetoothAIGameController;
import br.com.zenlato.smartTruco.core.bluetooth.BluetoothPlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.Card;

public class BluetoothGameRound extends GameRound {

	// a game round has at most three playing rounds
	private BluetoothPlayingRound[] mPlayingRounds;

	/**
	 * The three playing rounds are created once and reused for every game round; setPlayers hands
	 * each of them the same player array.
	 */
	public BluetoothGameRound(BluetoothAIGameController aiGameController) {
		super(aiGameController);
		mPlayingRounds = new BluetoothPlayingRound[3];		
		
		for (int iPlayingRound = 0; iPlayingRound < 3; ++iPlayingRound) {
			mPlayingRounds[iPlayingRound] = new BluetoothPlayingRound(aiGameController);
		}
	}

	@Override
	protected byte getTeam(byte player) {
		BluetoothPlayerController bluetoothPlayerController;

		// player is 1-based, so player 1 maps to m_players[0]. m_players must hold
		// BluetoothPlayerController instances, or the cast throws.
		bluetoothPlayerController = (BluetoothPlayerController) this.m_players[player - (byte) 1];
		return ((byte) bluetoothPlayerController.getTeam());
	}
	
	@Override
	public void playGameRound() {
		// Round 1 receives null; after each round, the next round is handed the card the previous
		// one reports.
		Card m_cardVira = null;
		
		byte playerRoundStart;
		byte roundScoreValue = 1;		

		byte winningTeam;
		for (int iPlayingRound = 1; iPlayingRound <= 3; ++iPlayingRound) {

			if (SharedTypes.stopThread.get()) {
				break;
			}
			
			BluetoothPlayingRound m_playingRound = mPlayingRounds[iPlayingRound - 1];
			
			//store current playing round number
			m_playingRound.setRoundNumber((byte)iPlayingRound);
			SharedTypes.playingRoundNumber.set(iPlayingRound);
			
			
			if (iPlayingRound == 1) {
				
				if (SharedTypes.pauseThread.get()) {
					while (SharedTypes.pauseThread.get()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			
				this.mAIGameController.uiSetBothRoundScores(0, 0);
				// The starter advances one seat from the previous game round's starter. For
				// example, with 4 players and a last start of 4, the value becomes 5 and wraps to
				// 1, both here and in the check further down.
				playerRoundStart = (byte) (this.m_playerLastGameRoundStart + (byte) 1);
				roundScoreValue = 1;

				this.m_playerCurrentGameRoundStart = playerRoundStart;
				if (this.m_playerCurrentGameRoundStart > this.m_players.length)
					this.m_playerCurrentGameRoundStart = 1;
				
				//reset the control vars
				SharedTypes.playerHasAskedForTruco.compareAndSet(true, false);
				SharedTypes.playerHasQuit.compareAndSet(true, false);
				SharedTypes.playerWhoAskedForTruco.set(0);
				SharedTypes.numberOfTimesTrucoWasRaised.set(0);
			} else {
				// Later rounds start with the player who finished the previous round and inherit
				// its score value, so a value changed during an earlier round carries forward.
				playerRoundStart = this.mPlayingRounds[iPlayingRound - 2].getPlayerRoundFinish();
				roundScoreValue = this.mPlayingRounds[iPlayingRound - 2].getRoundScoreValue();
			}
						
			//defines who will play this round
			if (playerRoundStart > this.m_players.length) playerRoundStart = 1;

			m_playingRound.setPlayerRoundStart(playerRoundStart);
			m_playingRound.setRoundScoreValue(roundScoreValue);
			SharedTypes.playingRoundValue.set(roundScoreValue);

			byte firstRoundWinner;
			byte secondRoundWinner;			

			// DRAW marks a drawn round
			switch (iPlayingRound) {
			case 2:
				// Use only DRAW for a draw, so no player can have that number; getTeam is never
				// called on it.
				firstRoundWinner = ((this.mPlayingRounds[iPlayingRound - 2])).getDraw() ? PlayingRound.DRAW
						: ((this.mPlayingRounds[iPlayingRound - 2])).getPlayerRoundFinish();
				
				while (SharedTypes.pauseThread.get()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Round 2 learns round 1's outcome before it starts, and the UI shows a score of 1
				// for the winning team, or for both teams on a draw.
				m_playingRound.setFirstRoundWinner((short)firstRoundWinner);				
				if (firstRoundWinner == PlayingRound.DRAW) {
					this.mAIGameController.uiSetLeftRoundScore(1);
					this.mAIGameController.uiSetRightRoundScore(1);
				} else if (getTeam(firstRoundWinner) == 1) {
					this.mAIGameController.uiSetLeftRoundScore(1);
				} else {
					this.mAIGameController.uiSetRightRoundScore(1);
				}
				
				sendPlayerWinnerToast(firstRoundWinner);
				
				break;
			case 3:
				// Round 3 is told both earlier outcomes, but only round 2's winner is shown here,
				// with 2, because round 1's result was already shown while setting up round 2.
				firstRoundWinner = ((this.mPlayingRounds[iPlayingRound - 3])).getDraw() ? PlayingRound.DRAW
						: ((this.mPlayingRounds[iPlayingRound - 3])).getPlayerRoundFinish();
				secondRoundWinner = ((this.mPlayingRounds[iPlayingRound - 2])).getDraw() ? PlayingRound.DRAW
						: ((this.mPlayingRounds[iPlayingRound - 2])).getPlayerRoundFinish();
				
				m_playingRound
						.setFirstRoundWinner((short) (firstRoundWinner));
				m_playingRound
						.setSecondRoundWinner((short) (secondRoundWinner));

				while (SharedTypes.pauseThread.get()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (secondRoundWinner == PlayingRound.DRAW) {					
					this.mAIGameController.uiSetLeftRoundScore(2);
					this.mAIGameController.uiSetRightRoundScore(2);
				} else if (getTeam(secondRoundWinner) == 1) {
					this.mAIGameController.uiSetLeftRoundScore(2);
				} else {
					this.mAIGameController.uiSetRightRoundScore(2);
				}				
				
				sendPlayerWinnerToast(secondRoundWinner);

				break;
			case 1:
			default:
				break;
			}
			
			m_playingRound.setCardVira(m_cardVira);			
			// A stop request skips play, but the decision code below still runs on the round's
			// current state.
			if (!SharedTypes.stopThread.get()) {
				while (SharedTypes.pauseThread.get()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				
				m_playingRound.startRound();
			}

			boolean exitMainFor = false;
			while (SharedTypes.pauseThread.get()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
			
			// A quit ends the game round in any of the three rounds. The team of the round's
			// finishing player wins, at the round's current score value. While isMaoOnze is set,
			// the score indicators are left unchanged.
			if (m_playingRound.getPlayerQuit()) {
				// game round ends when any player quits, even in the first two
				// rounds
				this.m_gameRoundValue = m_playingRound.getRoundScoreValue();
				this.m_playerGameRoundFinish = m_playingRound.getPlayerRoundFinish();
				winningTeam = getTeam(this.m_playerGameRoundFinish);
				
				while (SharedTypes.pauseThread.get()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if (!SharedTypes.isMaoOnze.get()) {
					if (winningTeam == 1)
						this.mAIGameController.uiSetLeftRoundScore(iPlayingRound);
					else
						this.mAIGameController.uiSetRightRoundScore(iPlayingRound);
				}
				
				if (!SharedTypes.stopThread.get()) {
					sendTeamWinnerToast(winningTeam);
				}

				exitMainFor = true;
			} else {
				// Round 1 alone never decides. Round 2 decides when exactly one of rounds 1 and 2
				// drew, in which case the winner of the other round takes it, or when the same
				// team won both. Play goes on to round 3 only if both rounds drew or two different
				// teams won them.
				switch (iPlayingRound) {
				case 2:
					if (m_playingRound.getDraw()) {
						// the second round drew: the first round's winner
						// takes the game round, unless the first round
						// drew too
						if (!((this.mPlayingRounds[iPlayingRound - 2])).getDraw()) {
							this.m_gameRoundValue = m_playingRound.getRoundScoreValue();
							this.m_playerGameRoundFinish = this.mPlayingRounds[iPlayingRound - 2].getPlayerRoundFinish();
							winningTeam = getTeam(this.m_playerGameRoundFinish);
							while (SharedTypes.pauseThread.get()) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// case ends
							if (winningTeam == 1)
								this.mAIGameController.uiSetLeftRoundScore(iPlayingRound);
							else
								this.mAIGameController.uiSetRightRoundScore(iPlayingRound);
							
							if (!SharedTypes.stopThread.get()) {
								sendTeamWinnerToast(winningTeam);
							}

							exitMainFor = true;
						}
				
					} else {
						// the first round drew: the second round's winner
						// takes the game round
						if (((this.mPlayingRounds[iPlayingRound - 2])).getDraw()) {

							this.m_gameRoundValue = m_playingRound.getRoundScoreValue();
							this.m_playerGameRoundFinish = m_playingRound.getPlayerRoundFinish();
							winningTeam = getTeam(this.m_playerGameRoundFinish);
							while (SharedTypes.pauseThread.get()) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// case ends
							if (winningTeam == 1)
								this.mAIGameController.uiSetLeftRoundScore(iPlayingRound);
							else
								this.mAIGameController.uiSetRightRoundScore(iPlayingRound);
							
							if (!SharedTypes.stopThread.get()) {
								sendTeamWinnerToast(winningTeam);
							}

							exitMainFor = true;
						} else {
							// neither round drew: the game round ends only
							// if both rounds were won by the same team
							if (BluetoothAIGameController.checkIfPlayersAreOnTheSameTeam(
											(this.mPlayingRounds[iPlayingRound - 2]).getPlayerRoundFinish(),
											m_playingRound.getPlayerRoundFinish())) {
								
								this.m_gameRoundValue = m_playingRound.getRoundScoreValue();								
								this.m_playerGameRoundFinish = m_playingRound.getPlayerRoundFinish();								
								winningTeam = getTeam(this.m_playerGameRoundFinish);
								while (SharedTypes.pauseThread.get()) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// case ends
								if (winningTeam == 1)
									this.mAIGameController.uiSetLeftRoundScore(iPlayingRound);
								else
									this.mAIGameController.uiSetRightRoundScore(iPlayingRound);
								
								if (!SharedTypes.stopThread.get()) {
									sendTeamWinnerToast(winningTeam);
								}
								
								exitMainFor = true;
							}

							
						}
					}
					break;
				case 3:
					// Round 3 is reached only when rounds 1 and 2 both drew or neither drew, so
					// these two branches cover every case; the other combinations ended the game
					// round in round 2.
					if (((this.mPlayingRounds[iPlayingRound - 3])).getDraw()) {
						if (((this.mPlayingRounds[iPlayingRound - 2])).getDraw()) {

							if (m_playingRound.getDraw()) {
								
								// Three draws: no winner, a value of 0, both indicators set to 3,
								// and the toast receives team 0.
								this.m_gameRoundValue = 0;
								this.m_playerGameRoundFinish = 0;
								
								while (SharedTypes.pauseThread.get()) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// case ends
								this.mAIGameController.uiSetLeftRoundScore(iPlayingRound);
								this.mAIGameController.uiSetRightRoundScore(iPlayingRound);
								
								if (!SharedTypes.stopThread.get()) {
									sendTeamWinnerToast((byte)0);
								}
								
								exitMainFor = true;
								
							} else {
								this.m_gameRoundValue = m_playingRound.getRoundScoreValue();
								this.m_playerGameRoundFinish = m_playingRound.getPlayerRoundFinish();
								winningTeam = getTeam(this.m_playerGameRoundFinish);
								while (SharedTypes.pauseThread.get()) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// case ends
								if (winningTeam == 1)
									this.mAIGameController.uiSetLeftRoundScore(iPlayingRound);
								else
									this.mAIGameController.uiSetRightRoundScore(iPlayingRound);
								
								if (!SharedTypes.stopThread.get()) {
									sendTeamWinnerToast(winningTeam);
								}

								exitMainFor = true;
							}
						}
					} else {
						if (!((this.mPlayingRounds[iPlayingRound - 2])).getDraw()) {
							// Round 3 drawing after two split rounds gives the game round to round
							// 1's winner, at round 3's score value.
							if (m_playingRound.getDraw()) {

								this.m_gameRoundValue = m_playingRound.getRoundScoreValue();
								this.m_playerGameRoundFinish = this.mPlayingRounds[iPlayingRound - 3].getPlayerRoundFinish();
								winningTeam = getTeam(this.m_playerGameRoundFinish);
								while (SharedTypes.pauseThread.get()) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// case ends
								if (winningTeam == 1)
									this.mAIGameController.uiSetLeftRoundScore(iPlayingRound);
								else
									this.mAIGameController.uiSetRightRoundScore(iPlayingRound);
								
								if (!SharedTypes.stopThread.get()) {
									sendTeamWinnerToast(winningTeam);
								}

								exitMainFor = true;
							} else {
								this.m_gameRoundValue = m_playingRound.getRoundScoreValue();
								this.m_playerGameRoundFinish = m_playingRound.getPlayerRoundFinish();
								winningTeam = getTeam(this.m_playerGameRoundFinish);
								while (SharedTypes.pauseThread.get()) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// case ends
								if (winningTeam == 1)
									this.mAIGameController.uiSetLeftRoundScore(iPlayingRound);
								else 
									this.mAIGameController.uiSetRightRoundScore(iPlayingRound);
								
								if (!SharedTypes.stopThread.get()) {
									sendTeamWinnerToast(winningTeam);
								}

								exitMainFor = true;
							}
						}
					}
					break;
				case 1:
				default:
					break;
				}
			}
			
			// Read after the round has been played, so the next round gets whatever card this
			// round holds at its end.
			m_cardVira = m_playingRound.getCardVira();
			
			// Undecided: go on to the next playing round and skip the end-of-round animation.
			if (!exitMainFor) {
				continue;
			}

			while (SharedTypes.pauseThread.get()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The flag is raised before the animation starts, so a fast animation that clears it
			// cannot be missed. The loop then polls every 200 ms until the flag is cleared or a
			// stop is requested.
			SharedTypes.animationRunning.compareAndSet(false, true);			
			this.mAIGameController.uiAnimEndGameRound();

			while (SharedTypes.animationRunning.get() && !SharedTypes.stopThread.get()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// A decided game round ends the loop here, so the remaining playing rounds are not
			// played.
			break;
		}
		
	}

	/**
	 * Must be called before playGameRound, because getTeam and every playing round read this
	 * array.
	 */
	@Override
	public void setPlayers(PlayerController[] players) {
		this.m_players = players;
		for (int iPlayingRound = 0; iPlayingRound < 3; ++iPlayingRound) {
			mPlayingRounds[iPlayingRound].setPlayers(players);
		}
	}

}
