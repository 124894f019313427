/*
 * Runs one playing round of the Bluetooth game on a blocking game thread, coordinating with UI and
 * connection threads only through atomic flags in SharedTypes such as stopThread, pauseThread,
 * animationRunning, playerHasPlayed and playerHasAskedForTruco. startRound drives the round: it
 * resets flags, runs the setup and dealing animations, handles mão onze, then loops over turns
 * until every player has played or someone quits, and finally calls setRoundWinner. Player numbers
 * are 1-based and map to m_players index number minus one, with index 0 being the player on this
 * device (turn 1). Controllers at index 1 and up play through play(), and a truco call diverts the
 * loop into runTrucoLogic. Every wait is a sleep-and-poll loop, and most of them end early once
 * stopThread is set.
 */
package br.com.zenlato.smartTruco.core.logic;

import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.ai.BluetoothAIGameController;
import br.com.zenlato.smartTruco.core.bluetooth.BluetoothPlayerController;
import br.com.zenlato.smartTruco.core.bluetooth.game.messages.BluetoothGameMessageTypeList;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing;
import br.com.zenlato.smartTruco.core.bluetooth.simple.local.SimpleBtConnectionHandler;
import br.com.zenlato.smartTruco.core.handlers.AbstractGameScreenHandler;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

import java.util.ArrayList;

/**
 * Specialized implementation of a {@code PlayingRound} instance for the
 * Bluetooth mode of the game.
 */
public class BluetoothPlayingRound extends PlayingRound {

	/** Creates a new {@code BluetoothPlayingRound} instance. */
	public BluetoothPlayingRound(BluetoothAIGameController aiGameController) {
		// Any mAIGameController this class later casts back to BluetoothAIGameController got that
		// type here, because this constructor accepts only that type.
		super(aiGameController);
	}

	/**
	 * Gives the current vira card to every controller from index 1 upward, skipping index 0.
	 * startRound calls it only after setScreenForNumberOfPlayers has assigned m_cardVira.
	 */
	@Override
	protected void aiInformViraCardToAllPlayers() {
		for (int i = 1; i < m_players.length ; i++) {
			BluetoothPlayerController player = (BluetoothPlayerController) m_players[i];
			player.setCardVira(m_cardVira);
		}
	}

	/**
	 * Index i stands for player number i + 1. For example, with m_playerRoundStart 3 only the
	 * controller at index 2 is told it starts, and every other controller from index 1 is told it
	 * does not. Index 0 is never updated here.
	 */
	@Override
	protected void aiSetPlayerThatStartsTheRound() {
		int i;
		BluetoothPlayerController player;
		for (i = 1; i < m_players.length ; i++) {
			player = ((BluetoothPlayerController) m_players[i]);
			if (m_playerRoundStart == i + 1)
				player.setStartTheRound(true);
			else
				player.setStartTheRound(false);
		}

	}

	/**
	 * Polls the head of the Bluetooth message queue for a game ERROR message, and on one sets
	 * sendMessageError and stopThread so every wait loop that checks stopThread ends. Wait loops
	 * that depend on another device call it on each pass. It does nothing once stopThread is
	 * already set.
	 */
	private void checkForConnectionError()
	{
		if (SharedTypes.stopThread.get() != true) {
			final BluetoothRing.BtMsg checkMsg = SimpleBtConnectionHandler.getInstance().checkFirstMessageInBTStack();
			// a game message reporting a connection error stops the game thread
			if (checkMsg != null)
				if (checkMsg.getType() == BluetoothRing.BtMsg.TYPE_GAMEMSG) {
					// The TYPE_GAMEMSG check comes before this cast, so the cast is reached only
					// for messages that report the game type.
					final BluetoothRing.BtMsgGame msgError = (BluetoothRing.BtMsgGame) checkMsg;
					if (msgError.getTypeOfMessage() == BluetoothGameMessageTypeList.ERROR) {
						// compareAndSet(false, true) leaves a flag that is already set unchanged.
						// sendMessageError is raised before stopThread, so it is already set by
						// the time a loop stops.
						SharedTypes.sendMessageError.compareAndSet(false, true);
						SharedTypes.stopThread.compareAndSet(false, true);
					}
				}
		}
	}

	/**
	 * Used to watch for any indications of quit of a player from inside the
	 * the player controller class.
	 * 
	 * @return {@code true} whether someone has quit, {@code false} otherwise.
	 */
	private boolean checkIfSomeoneHasQuit() {
		BluetoothPlayerController player;
		// The shared flag covers quits decided on this device, such as fleeing a mão onze or a
		// truco. Quits of other players are read from each controller from index 1 upward, and
		// index 0's own quit flag is not checked here.
		if (SharedTypes.playerHasQuit.get())
			return true;

		for (int i = 1; i < m_players.length; ++i) {
			player = (BluetoothPlayerController) m_players[i];
			if (player.getQuit())
				return true;
		}
		return false;
	}

	/**
	 * Settles a mão onze hand, where one team has 11 points. If the local team is at 11, it shows
	 * the cards and vira, waits for the local decision in maoOnzeDecision and combines it with the
	 * partner's. Otherwise it reads the decision from the adversary controllers. Accepting sets
	 * the hand value to 3. Fleeing raises playerHasQuit and playerHasPlayed, so startRound's turn
	 * loop advances once, sees the quit and ends the round through setRoundWinner.
	 */
	@Override
	protected void maoOnze() {
		boolean iAmMaoOnze = false;
		int scoreFirstTeam = mAIGameController.getScore().getFirstPlayingRoundsScore();
		boolean isTeamYellow = false;

		// Team 1 is paired with the first score. For example, a local player on team 1 with the
		// first score at 11 makes iAmMaoOnze true, while team 2 is checked against the second
		// score.
		if (((BluetoothPlayerController) m_players[0]).getTeam() == 1)
			isTeamYellow = true;

		if ((isTeamYellow && scoreFirstTeam == 11)
				|| (!isTeamYellow && mAIGameController.getScore()
					.getSecondPlayingRoundsScore() == 11))
			iAmMaoOnze = true;

		// The extra cards and vira are shown only to the team that is at 11.
		if (iAmMaoOnze) {
			mAIGameController.uiMaoOnzeSetCards(m_players);
			mAIGameController.uiMaoOnzeSetViraCard(m_cardVira);
		}
		while (SharedTypes.pauseThread.get()){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// animationRunning is raised before the UI call and polled in the loop below, which ends
		// only when another thread clears it or stopThread is set.
		SharedTypes.animationRunning.compareAndSet(false, true);
		mAIGameController.uiAnimShowMaoOnze();
		while (SharedTypes.pauseThread.get()){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		while (SharedTypes.animationRunning.get() && SharedTypes.stopThread.get() != true) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// While a phone call is active, the round stalls and m_wasOnCall records the interruption;
		// waitReturnFromPhoneCall runs right after.
		while (m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
			m_wasOnCall = true;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		waitReturnFromPhoneCall();
		int finalDecision;
		if (iAmMaoOnze) {
			// If stopThread ends this wait early, the decision can still be MAO_ONZE_NOT_DECIDED.
			// That value is harmless, because the switch below runs only when stopThread is clear.
			while (SharedTypes.maoOnzeDecision.get() == AIGameController.MAO_ONZE_NOT_DECIDED && !SharedTypes.stopThread.get()){
				checkForConnectionError();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// With four players, the team accepts if either member accepts. For example, local
			// FLEE and partner (index 2) ACCEPT gives ACCEPT, and only two FLEEs give FLEE.
			if (SharedTypes.numberOfPlayers.get() == 4) {
				final BluetoothPlayerController partnerPlayer = (BluetoothPlayerController) m_players[2];
				int myDecision = SharedTypes.maoOnzeDecision.get();
				int partnerDecision = partnerPlayer.getMaoOnzeDecision();

				if (myDecision == AIGameController.MAO_ONZE_ACCEPT || partnerDecision == AIGameController.MAO_ONZE_ACCEPT)
					finalDecision = AIGameController.MAO_ONZE_ACCEPT;
				else
					finalDecision = AIGameController.MAO_ONZE_FLEE;

				final BluetoothAIGameController controller = (BluetoothAIGameController) mAIGameController;
				controller.uiDismissProgressDialog();
			} else {
				finalDecision = SharedTypes.maoOnzeDecision.get();
			}
		}
		else {
			// Index 1 is always an adversary, and with four players index 3 is the other one.
			// Either one accepting makes the adversary team accept.
			int oneDecision = ((BluetoothPlayerController) m_players[1]).getMaoOnzeDecision();
			if (SharedTypes.numberOfPlayers.get() == 4 && !SharedTypes.stopThread.get()) {
				final BluetoothPlayerController adversaryPlayerTwo = (BluetoothPlayerController) m_players[3];
				int twoDecision = adversaryPlayerTwo.getMaoOnzeDecision();

				if (oneDecision == AIGameController.MAO_ONZE_ACCEPT || twoDecision == AIGameController.MAO_ONZE_ACCEPT)
					finalDecision = AIGameController.MAO_ONZE_ACCEPT;
				else
					finalDecision = AIGameController.MAO_ONZE_FLEE;
			} else
				finalDecision = oneDecision;

			while (SharedTypes.pauseThread.get() ==  true) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The short delay after an adversary decision runs only if the game is not stopping.
			if (!SharedTypes.stopThread.get()) {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		if (SharedTypes.stopThread.get() != true) {
			// A finalDecision other than ACCEPT or FLEE matches no case and leaves the round
			// unchanged.
			switch (finalDecision) {
			case AIGameController.MAO_ONZE_ACCEPT:
				// Both the local field and the shared playingRoundValue are set, so that code
				// reading either one sees a value of 3.
				m_roundScoreValue = 3;
				SharedTypes.playingRoundValue.set(3);
				break;

			// When the adversaries flee, controller 1 is marked as having quit, so setRoundWinner
			// names it and awards the round to the next player. When the local team flees, no
			// controller is marked and setRoundWinner falls back to player 2 as winner. Setting
			// playerHasPlayed wakes the turn loop in startRound.
			case AIGameController.MAO_ONZE_FLEE:
				if (iAmMaoOnze == false)
					((BluetoothPlayerController) m_players[1]).setQuit(true);
				SharedTypes.playerHasQuit.compareAndSet(false, true);
				SharedTypes.playerHasPlayed.compareAndSet(false, true);
				break;
			}
		}
		while (m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
			m_wasOnCall = true;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		waitReturnFromPhoneCall();
		while (SharedTypes.pauseThread.get() ==  true) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The hide animation goes through the same handshake as the show animation: raise
		// animationRunning, call the UI, then poll until it is cleared.
		SharedTypes.animationRunning.compareAndSet(false, true);
		mAIGameController.uiAnimHideMaoOnze();
		while (SharedTypes.pauseThread.get() ==  true) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		while (SharedTypes.animationRunning.get() && SharedTypes.stopThread.get() == false) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Unlike the other loops here, this clears the quit flag on every controller including index
	 * 0, so each element of m_players must be a BluetoothPlayerController.
	 */
	private void removeQuitFromAllPlayers() {
		for (PlayerController player : m_players) {
			BluetoothPlayerController playerBT = (BluetoothPlayerController) player;
			playerBT.setQuit(false);
		}
	}

	/** The logic behind the truco trade between the players. */
	private void runTrucoLogic() {
		// runningTrucoLogic stays set for the whole negotiation and is cleared on exit; startRound
		// also clears it when a round begins.
		SharedTypes.runningTrucoLogic.compareAndSet(false, true);

		// special logic when a player calls for truco
		boolean trucoLogicHasEnded = false;
		boolean otherTeamAskedForTruco;
		int finalTrucoDecision;
		// startRound has already set playerWhoAskedForTruco to the player who just called truco.
		// Saving it here lets the turn return to that player afterwards, so they still play their
		// card.
		byte nextPlayerTurn = (byte) SharedTypes.playerWhoAskedForTruco.get();

		// A value above 1 means the bet was already raised earlier in this hand, so that raise is
		// counted too.
		if (m_roundScoreValue > 1)
			SharedTypes.numberOfTimesTrucoWasRaised.incrementAndGet();
		// Each pass handles one call. A raise moves playerWhoAskedForTruco to the next player and
		// loops again, so the two sides take turns answering until someone accepts or flees.
		while (trucoLogicHasEnded != true && !SharedTypes.stopThread.get()) {
			// If player 1 or one of its teammates asked, the adversaries decide; otherwise the
			// local team decides.
			if (BluetoothAIGameController.checkIfPlayersAreOnTheSameTeam((byte) 1,
						(byte) SharedTypes.playerWhoAskedForTruco.get()) || SharedTypes.playerWhoAskedForTruco.get() == 1) {
				otherTeamAskedForTruco = false;
			}  else
				otherTeamAskedForTruco = true;

			if (otherTeamAskedForTruco == true) {
				mAIGameController.getVibrateManager().trucoVibration();
				// the other team asked for truco, the local team decides
				SharedTypes.playerHasPlayed.compareAndSet(true, false);
				SharedTypes.playerHasAskedForTruco.compareAndSet(true, false);
				SharedTypes.allowPlayerMove.compareAndSet(true, false);

				// phone call verification
				while (m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
					m_wasOnCall = true;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				waitReturnFromPhoneCall();
				SoundManager.getInstance().playTruco();
				SharedTypes.animationRunning.compareAndSet(false, true);
				mAIGameController.uiAnimShowTrucoDialog();

				while (m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
					m_wasOnCall = true;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				waitReturnFromPhoneCall();
				while (SharedTypes.playerHasPlayed.get() == false && !SharedTypes.stopThread.get()) {
					checkForConnectionError();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The team decision is combined as follows: RAISE if either member raised, FLEE
				// only if neither accepted, otherwise ACCEPT. For example, local FLEE and partner
				// ACCEPT gives ACCEPT, and local ACCEPT and partner RAISE gives RAISE.
				if (SharedTypes.numberOfPlayers.get() == 4) {
					int myDecision = SharedTypes.playerTrucoDecision.get();
					final BluetoothPlayerController partner = (BluetoothPlayerController) m_players[2];
					int partnerDecision = partner.getTrucoDecision();

					if (myDecision == PlayerController.TRUCO_RAISE || partnerDecision == PlayerController.TRUCO_RAISE)
						finalTrucoDecision = PlayerController.TRUCO_RAISE;
					else if (myDecision != PlayerController.TRUCO_ACCEPT && partnerDecision != PlayerController.TRUCO_ACCEPT)
						finalTrucoDecision = PlayerController.TRUCO_FLEE;
					else
						finalTrucoDecision = PlayerController.TRUCO_ACCEPT;
				} else
					finalTrucoDecision = SharedTypes.playerTrucoDecision.get();
				switch (finalTrucoDecision) {
				case PlayerController.TRUCO_RAISE:
					increaseRoundScoreValueTruco();
					SharedTypes.numberOfTimesTrucoWasRaised.incrementAndGet();
					SharedTypes.playerHasAskedForTruco.compareAndSet(false, true);
					// On a raise, the asker becomes the next player number, wrapping past the last
					// player to 1. For example, with two players an asker of 2 becomes 3 and wraps
					// to 1, so on the next pass the adversaries answer the local raise.
					SharedTypes.playerWhoAskedForTruco.set(SharedTypes.playerWhoAskedForTruco.get() + 1);

					if((SharedTypes.numberOfPlayers.get() == 4 && SharedTypes.playerWhoAskedForTruco.get() == 5) 
							|| (SharedTypes.numberOfPlayers.get() == 2 && SharedTypes.playerWhoAskedForTruco.get() == 3))
						SharedTypes.playerWhoAskedForTruco.set(1);

					SharedTypes.playerHasQuit.compareAndSet(true, false);
					removeQuitFromAllPlayers();
					break;
				case PlayerController.TRUCO_ACCEPT:
					increaseRoundScoreValueTruco();
					trucoLogicHasEnded = true;
					SharedTypes.playerHasQuit.compareAndSet(true, false);
					removeQuitFromAllPlayers();
					break;
				case PlayerController.TRUCO_FLEE:
					SharedTypes.playerHasQuit.compareAndSet(false, true);
					SharedTypes.playerHasQuitFromTruco.compareAndSet(false, true);
					trucoLogicHasEnded = true;
					removeQuitFromAllPlayers();
				}
				SharedTypes.animationRunning.compareAndSet(false, true);
				mAIGameController.uiAnimHideTrucoDialog();

				// wait for dialog to be dismissed before setting player turn text
				if (SharedTypes.playerTrucoDecision.get() != PlayerController.TRUCO_RAISE) {
					while (SharedTypes.animationRunning.get() && SharedTypes.playerTrucoDecision.get() != PlayerController.TRUCO_RAISE && !SharedTypes.stopThread.get()) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				setPlayerTurnTrucoIndicator();
			}
			else {
				// the local team asked for truco, the adversaries decide
				SharedTypes.playerHasPlayed.compareAndSet(true, false);
				SharedTypes.playerHasAskedForTruco.compareAndSet(true, false);
				SharedTypes.allowPlayerMove.compareAndSet(true, false);

				// phone call verification
				while (m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
					m_wasOnCall = true;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					waitReturnFromPhoneCall();
				}
				SoundManager.getInstance().playTruco();
				SharedTypes.animationRunning.compareAndSet(false, true);
				mAIGameController.uiAnimShowTrucoFromPlayerDialog();

				while (SharedTypes.animationRunning.get() && !SharedTypes.stopThread.get()) {
					checkForConnectionError();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The decider is the player right after the asker, because index = asker number.
				// For example, if local player 1 asked, index 1 (player 2) decides. With four
				// players, the switch picks the other adversary: index 3 when player 1 asked and
				// index 1 when player 3 asked.
				final BluetoothPlayerController playerWhoNeedsToDecide = (BluetoothPlayerController) m_players[SharedTypes.playerWhoAskedForTruco.get()];
				BluetoothPlayerController otherPlayer = null;

				if (SharedTypes.numberOfPlayers.get() == 4) {
					switch (SharedTypes.playerWhoAskedForTruco.get()) {
					case 1:
						otherPlayer = (BluetoothPlayerController) m_players[3];
						break;
					case 3:
						otherPlayer = (BluetoothPlayerController) m_players[1];
						break;
					}

					final int aiTrucoDecision = playerWhoNeedsToDecide.getTrucoDecision();
					final int aiOtherTrucoDecision = otherPlayer.getTrucoDecision();

					// The two adversary answers are combined with the same rule as for the local
					// team: any RAISE wins, FLEE needs both to refuse, otherwise ACCEPT.
					if (aiTrucoDecision == PlayerController.TRUCO_RAISE || aiOtherTrucoDecision == PlayerController.TRUCO_RAISE) {
						finalTrucoDecision = PlayerController.TRUCO_RAISE;
					} else if (aiTrucoDecision != PlayerController.TRUCO_ACCEPT && aiOtherTrucoDecision != PlayerController.TRUCO_ACCEPT)
						finalTrucoDecision = PlayerController.TRUCO_FLEE;
					else
						finalTrucoDecision = PlayerController.TRUCO_ACCEPT;
				} else {
					finalTrucoDecision = playerWhoNeedsToDecide.getTrucoDecision();
				}
				switch (finalTrucoDecision) {
				case PlayerController.TRUCO_RAISE:
					// Below 9 a raise reopens the negotiation, and the asker moves to the next
					// number. For example, asker 1 becomes 2, so on the next pass the local team
					// answers. At 9 or above the raise is applied once more and the negotiation
					// ends.
					if (m_roundScoreValue < 9) {
						increaseRoundScoreValueTruco();
						SharedTypes.numberOfTimesTrucoWasRaised.incrementAndGet();
						// someone raised the bet, so we have to ask again
						SharedTypes.playerHasAskedForTruco.compareAndSet(false, true);
						SharedTypes.playerWhoAskedForTruco.set(SharedTypes.playerWhoAskedForTruco.get() + 1);
						// wrap back to player 1
						if((SharedTypes.numberOfPlayers.get() == 4 && SharedTypes.playerWhoAskedForTruco.get() == 5) 
								|| (SharedTypes.numberOfPlayers.get() == 4 && SharedTypes.playerWhoAskedForTruco.get() == 3))
							SharedTypes.playerWhoAskedForTruco.set(1);
					}
					else {
						// highest bet reached
						increaseRoundScoreValueTruco();
						trucoLogicHasEnded = true;
					}
					SharedTypes.playerHasQuit.compareAndSet(true, false);
					removeQuitFromAllPlayers();
					break;
				case PlayerController.TRUCO_ACCEPT:
					// the bet was accepted
					increaseRoundScoreValueTruco();
					trucoLogicHasEnded = true;
					SharedTypes.playerHasQuit.compareAndSet(true, false);
					removeQuitFromAllPlayers();
					break;
				case PlayerController.TRUCO_FLEE:
					// players quit
					SharedTypes.playerHasQuit.compareAndSet(false, true);
					SharedTypes.playerHasQuitFromTruco.compareAndSet(false, true);
					trucoLogicHasEnded = true;
					break;
				}

				// The adversary's answer is shown as ACCEPT for an accept or for a raise that
				// reached 12, and as FLEE for a flee. A raise below 12 shows nothing here.
				switch (finalTrucoDecision) {
				case PlayerController.TRUCO_RAISE:
					if (m_roundScoreValue == 12)
						mAIGameController.uiSetAIAdversaryTrucoMessage(PlayerController.TRUCO_ACCEPT);

					break;
				case PlayerController.TRUCO_ACCEPT:
					mAIGameController.uiSetAIAdversaryTrucoMessage(PlayerController.TRUCO_ACCEPT);
					break;
				case PlayerController.TRUCO_FLEE:
					mAIGameController.uiSetAIAdversaryTrucoMessage(PlayerController.TRUCO_FLEE);
					break;
				}

				// The 1.5-second delay runs only when the negotiation has ended, so the final
				// answer stays readable before the dialog is hidden.
				if (!SharedTypes.stopThread.get()) {
					if (trucoLogicHasEnded) {
						// waiting some time so we can watch the dialog
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// phone call verification
				while (m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
					m_wasOnCall = true;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				waitReturnFromPhoneCall();
				SharedTypes.animationRunning.compareAndSet(false, true);
				mAIGameController.uiAnimHideTrucoFromPlayerDialog();

				// check if animation has come to a halt
				while (SharedTypes.animationRunning.get() && !SharedTypes.stopThread.get() && trucoLogicHasEnded) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				setPlayerTurnTrucoIndicator();
			}
		}
		// The turn goes back to the player who called truco, unless a flee has already ended the
		// round through the quit check in startRound.
		m_playerTurn = nextPlayerTurn;

		// If the local player called truco, local moves are allowed again and the options menu is
		// rebuilt.
		if (m_playerTurn == 1) {
			SharedTypes.allowPlayerMove.compareAndSet(false, true);
			mAIGameController.uiPrepareOptionsMenu();
		}
		SharedTypes.runningTrucoLogic.compareAndSet(true, false);
		// playerHasPlayed is cleared so that the turn loop waits for the asker's actual card
		// instead of counting the truco call as a play.
		SharedTypes.playerHasPlayed.compareAndSet(true, false);
	}

	/**
	 * Decides who won the trick, either by a quit or by comparing the cards on the table. In both
	 * cases it sets m_playerRoundFinish to a player number and sets m_draw. After the first trick
	 * it also records on the controllers whether their side won or drew.
	 */
	@Override
	public void setRoundWinner() {
		setPlayerTurnIndicator(true);
		if (m_playerQuit) {
			// find out who quit the round
			boolean playerWasSet = false;
			String name = null;
			int team = 0;
			int j;
			BluetoothPlayerController player;

			// The first controller from index 1 with its quit flag set is taken as the quitter,
			// and the player after it wins: number j + 2, wrapping to 1. For example, with two
			// players j = 1 gives 3, which wraps to 1. With four players, j = 1 (player 2) gives
			// player 3.
			for (j = 1; j < m_players.length && !SharedTypes.stopThread.get(); j++) {
				player = (BluetoothPlayerController) m_players[j];
				if (player.getQuit()) {
					name = player.getName();
					team = player.getTeam();
					m_playerRoundFinish = (byte) (j + 2);
					if (m_playerRoundFinish > m_players.length)
						m_playerRoundFinish = 1;
					m_draw = false;
					playerWasSet = true;
					break;
				}
			}

			// When no controller quit, the local team fled, and player 2 is named winner.
			if (playerWasSet == false) {
				m_playerRoundFinish = 2;
				m_draw = false;
			} else {
				// The toast names the whole team when the flee came from a truco, and the single
				// player otherwise, followed by the localized "has fled" text. Team 1 maps to the
				// yellow team string.
				final StringBuilder sb = new StringBuilder();
				if (SharedTypes.playerHasQuitFromTruco.get() == false)
					sb.append(name);
				else {
					SharedTypes.playerHasQuitFromTruco.compareAndSet(true, false);
					if (team == 1)
						sb.append(mAIGameController.getContext().getResources().getString(R.string.yellow_team));
					else
						sb.append(mAIGameController.getContext().getResources().getString(R.string.red_team));
				}
				sb.append(" ");
				sb.append(mAIGameController.getContext().getResources().getString(R.string.player_has_fled));
				// The handler's arg1 carries 3000 along with the text.
				final Message msg = mAIGameController.getGameScreenHandler().obtainMessage(AbstractGameScreenHandler.TypeOfMessage.TOAST.ordinal());
				msg.obj = sb;
				msg.arg1 = 3000;
				mAIGameController.getGameScreenHandler().sendMessage(msg);
			}
		} else {
			final ArrayList<Byte> playersDraw = new ArrayList<Byte>();
			// Slot 3 of each player's card views holds the card on the table. The starter's card
			// is the first leader.
			Card highestCard = m_players[m_playerRoundStart - 1].getCardViews()[3].getModelCard();
			playersDraw.add(m_playerRoundStart);
			m_playerRoundFinish = m_playerRoundStart;
			m_draw = false;
			// Taken as a 0-based index, m_playerRoundStart points to the player after the starter,
			// wrapping to 0. The loop then visits every other player once and stops on reaching
			// the starter's index again.
			int i = m_playerRoundStart;
			if (i > m_players.length - 1)
				i = 0;
			while (!SharedTypes.stopThread.get()) {
				if (m_players[i].getCardViews()[3].getHidden() == false) {
					final Card playerCard = m_players[i].getCardViews()[3].getModelCard();
					// If the current leader's table card is hidden, the first visible card takes
					// the lead regardless of rank.
					if (checkIfTableCardIsHidden(m_playerRoundFinish - 1)) {
						// first player played a card
						highestCard = playerCard;
						m_playerRoundFinish = (byte) (i + 1);
						m_draw = false;
						playersDraw.clear();
						playersDraw.add(m_playerRoundFinish);
					} else {
						// A manilha beats any non-manilha, and between two manilhas the higher
						// suit ordinal wins. Between non-manilhas the higher value ordinal wins,
						// and an equal value makes a draw: that player is added to playersDraw and
						// becomes the nominal leader.
						if (checkIfCardIsManilha(highestCard)) {
							if (checkIfCardIsManilha(playerCard)) {
								if (playerCard.getSuit().ordinal() > highestCard.getSuit().ordinal()) {
									highestCard = playerCard;
									m_playerRoundFinish = (byte) (i + 1);
									m_draw = false;
									playersDraw.clear();
									playersDraw.add(m_playerRoundFinish);
								}
							}
						} else {
							if (checkIfCardIsManilha(playerCard)) {
								highestCard = playerCard;
								m_playerRoundFinish = (byte) (i + 1);
								m_draw = false;
								playersDraw.clear();
								playersDraw.add(m_playerRoundFinish);
							} else {
								// no manilhas
								if (playerCard.getValue().ordinal() == highestCard.getValue().ordinal()) {
									highestCard = playerCard;
									m_playerRoundFinish = (byte) (i + 1);
									m_draw = true;
									playersDraw.add((byte) (i + 1));
								} else if (playerCard.getValue().ordinal() > highestCard.getValue().ordinal()) {
									highestCard = playerCard;
									m_playerRoundFinish = (byte) (i + 1);
									m_draw = false;
									playersDraw.clear();
									playersDraw.add(m_playerRoundFinish);
								}
							}
						}
					}
				}
				i++;
				if (i > m_players.length - 1)
					i = 0;
				if (i == m_playerRoundStart - 1)
					break;
			}
			// If no card beat the starter and the starter's own card is hidden, nobody played,
			// which counts as a draw. If exactly two players tied and they are teammates, the tie
			// is not a draw. For example, players 1 and 3 tying gives the win to player 3.
			if (m_playerRoundFinish == m_playerRoundStart && checkIfTableCardIsHidden(m_playerRoundStart - 1))
				m_draw = true;
			else if (playersDraw.size() == 2) {
				if (BluetoothAIGameController.checkIfPlayersAreOnTheSameTeam(playersDraw.get(0), playersDraw.get(1)))
					m_draw = false;
			}
			// After the first trick, each controller records whether its side won. With two
			// players, controller 1 won only if player 2 finished first. With four players, odd
			// winners (1 or 3) mark index 2 as the winner, and even winners mark indices 1 and 3.
			if (m_roundNumber == 1) {
				if (SharedTypes.numberOfPlayers.get() == 2) {
					if (m_playerRoundFinish == 2)
						((BluetoothPlayerController) m_players[1]).setWonFirstRound(true);
					else
						((BluetoothPlayerController) m_players[1]).setWonFirstRound(false);
				} else {
					switch (m_playerRoundFinish) {
					case 1:
					case 3:
						((BluetoothPlayerController) m_players[1]).setWonFirstRound(false);
						((BluetoothPlayerController) m_players[2]).setWonFirstRound(true);
						((BluetoothPlayerController) m_players[3]).setWonFirstRound(false);
						break;
					case 2:
					case 4:
						((BluetoothPlayerController) m_players[1]).setWonFirstRound(true);
						((BluetoothPlayerController) m_players[2]).setWonFirstRound(false);
						((BluetoothPlayerController) m_players[3]).setWonFirstRound(true);
						break;
					}
				}
			}
			// A first-trick draw is recorded on every controller from index 1, on top of the won
			// flags already set.
			if (m_draw && m_roundNumber == 1) {
				for (int j = 1; j < m_players.length; j++)
					((BluetoothPlayerController) m_players[j]).setFirstRoundDraw(true);
			}
		}
	}

	/**
	 * Plays one trick from setup to the closing animation, blocking the calling thread throughout.
	 * It must run on a thread that the UI can release by clearing animationRunning, since several
	 * waits here poll only that flag.
	 */
	@Override
	public void startRound() {
		SharedTypes.playerHasQuitFromTruco.compareAndSet(true, false);
		SharedTypes.runningTrucoLogic.compareAndSet(true, false);
		m_wasOnCall = false;
		int i;
		for (i = 1; i < m_players.length; ++i) {
			((BluetoothPlayerController) m_players[i]).setQuit(false);
		}
		while (m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
			m_wasOnCall = true;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		waitReturnFromPhoneCall();

		// initial animation
		byte numberOfPlayersWhoAlreadyPlayed = 0;
		boolean playerTurnHasBeenSet = false;
		boolean animPlayerTurnHasBeenSet = false;
		final int scoreFirstTeam = mAIGameController.getScore().getFirstPlayingRoundsScore();
		final int scoreSecondTeam = mAIGameController.getScore().getSecondPlayingRoundsScore();

		// Mão onze and mão de ferro state and the first-trick records are reset only at the first
		// trick of a hand, so later tricks can still read them.
		if (m_roundNumber == 1) {
			SharedTypes.maoOnzeDecision.set(AIGameController.MAO_ONZE_NOT_DECIDED);
			SharedTypes.isMaoOnze.compareAndSet(true, false);
			SharedTypes.isMaoFerro.compareAndSet(true, false);
			for (i = 1; i < m_players.length; i++) {
				((BluetoothPlayerController) m_players[i]).setFirstRoundDraw(false);
				((BluetoothPlayerController) m_players[i]).setWonFirstRound(false);
			}
		}
		// When both teams have 11 points, the hand is a mão de ferro, and the mão onze step below
		// is skipped.
		if (scoreFirstTeam == 11 && scoreSecondTeam == 11) {
			SharedTypes.isMaoFerro.compareAndSet(false, true);
		}
		if (SharedTypes.stopThread.get() == false) {
			while (SharedTypes.pauseThread.get() ==  true) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			SharedTypes.animationRunning.compareAndSet(false, true);
			// The screen setup returns the vira card. aiInformViraCardToAllPlayers runs only after
			// this animation finishes, so the controllers receive the new value.
			m_cardVira = mAIGameController.setScreenForNumberOfPlayers(m_roundNumber, m_cardVira);
			Log.e("ERROR_OK", "SAI DO SETSCREEN");
			while (SharedTypes.animationRunning.get()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			aiInformViraCardToAllPlayers();
			// A turn of 0 means none is set yet, so the turn starts with the player who starts the
			// trick.
			if (m_playerTurn == 0)
				m_playerTurn = m_playerRoundStart;
			SharedTypes.allowPlayerMove.compareAndSet(true, false);
			SharedTypes.playerHasPlayed.compareAndSet(true, false);

			// phonecall verification
			while (m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
				m_wasOnCall = true;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			waitReturnFromPhoneCall();

			while (SharedTypes.pauseThread.get() ==  true) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mAIGameController.uiSetScreenForNumberOfPlayers(m_roundNumber);

			// find out when screen has been set
			while (SharedTypes.stopThread.get() == false) {
				if (SharedTypes.animationRunning.get())
					try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
					}
				else
					break;
			}

			// card distribution animation
			if (m_roundNumber == 1) {
				// Cards are dealt with an animation only at the first trick of a hand, starting
				// from the current turn.
				SharedTypes.animationRunning.compareAndSet(false, true);
				mAIGameController.uiAnimDistributeCards(m_playerTurn);
			}
			while (SharedTypes.pauseThread.get()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// checking if animation is over
			while (SharedTypes.stopThread.get() == false) {
				if (SharedTypes.animationRunning.get())
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				else {
					// special check for mao onze
					if ((m_roundNumber == 1)
							&& ((scoreFirstTeam == 11 && scoreSecondTeam < 11)
								|| (scoreFirstTeam < 11 && scoreSecondTeam == 11))) {
						// Mão onze runs only at the first trick of a hand, and only when exactly
						// one team is at 11, after dealing has finished.
						SharedTypes.isMaoOnze.compareAndSet(false, true);
						maoOnze();
					}
					break;
				}
			}
		}

		mAIGameController.getAnimationController().purgeSoundThreads();
		aiSetPlayerThatStartsTheRound();
		// Each pass of the loop first waits out pauses and phone calls. While an animation is
		// running, the pass only sleeps, so a turn change never overlaps an animation.
		while (!SharedTypes.stopThread.get()) {
			while (SharedTypes.pauseThread.get() ==  true) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Log.e("smartTruco", e.getMessage());
				}
			}

			// phone call verification
			while (m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE && !SharedTypes.stopThread.get()) {
				m_wasOnCall = true;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			waitReturnFromPhoneCall();

			if (SharedTypes.animationRunning.get() != true) {
				if (m_playerTurn == 0) {
					m_playerTurn = m_playerRoundStart;
				}
				// numberOfPlayersWhoAlreadyPlayed counts cards played, and truco calls do not
				// count. Once it reaches the player count, the winner is decided and the loop
				// ends.
				if (numberOfPlayersWhoAlreadyPlayed >= m_players.length) {
					// everybody has played, now we find out who is the winner of this round
					// and then break
					setRoundWinner();
					// A turn of 2 here means the local player played last. The turn indicator for
					// that player is rolled back here, because the loop exits before the rollback
					// branch further down can run.
					if (m_playerTurn == 2) {
						while (SharedTypes.pauseThread.get() ==  true) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						SharedTypes.animateTopNames.compareAndSet(true, false);
						SharedTypes.animationRunning.compareAndSet(false, true);
						mAIGameController.uiAnimSetPlayerTurnReturn();
						// checking if animation is over
						while (SharedTypes.animationRunning.get()) {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (numberOfPlayersWhoAlreadyPlayed < m_players.length) {
							setPlayerTurnIndicator(false);
						}
					}
					break;
				}

				if (animPlayerTurnHasBeenSet == false) {
					animPlayerTurnHasBeenSet = true;
					setPlayerTurnIndicator(false);
				}

				// When the turn reaches the local player, the turn animation runs once and the
				// pass restarts, so the next passes wait for that animation to finish before
				// anything else happens.
				if (m_playerTurn == 1 && playerTurnHasBeenSet == false && SharedTypes.playerHasQuit.get() == false) {
					while (SharedTypes.pauseThread.get() ==  true) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					playerTurnHasBeenSet = true;
					SharedTypes.animateTopNames.compareAndSet(false, true);
					SharedTypes.animationRunning.compareAndSet(false, true);

					mAIGameController.uiAnimSetPlayerTurn();

					// no need to run the code below
					continue;
				}

				// When the turn has moved away from the local player, the turn animation is
				// reversed once, again restarting the pass.
				if (m_playerTurn != 1 && playerTurnHasBeenSet == true) {
					while (SharedTypes.pauseThread.get() ==  true) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					playerTurnHasBeenSet = false;
					SharedTypes.animateTopNames.compareAndSet(true, false);
					SharedTypes.animationRunning.compareAndSet(false, true);

					mAIGameController.uiAnimSetPlayerTurnReturn();

					// no need to run the code below
					continue;
				}

				// phone call verification
				while (m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
					m_wasOnCall = true;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				waitReturnFromPhoneCall();
				// The controller at index m_playerTurn - 1 makes its move through play(), after an
				// 800 ms delay. No move happens once someone has quit.
				if (m_playerTurn > 1 && !SharedTypes.playerHasQuit.get()) {
					// AI players must calculate their own hands
					final BluetoothPlayerController currentAIPlayer = (BluetoothPlayerController) m_players[m_playerTurn - 1];

					// wait until the pause ends, if it's running
					while (SharedTypes.pauseThread.get()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					try {
						// adding some delay
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// we use this method to make the ai play
					currentAIPlayer.play();
					// The card sound plays only when the move was a card and not a truco call.
					if (!SharedTypes.playerHasAskedForTruco.get())
						SoundManager.getInstance().playCardHit();

					// pause
					while (SharedTypes.pauseThread.get()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
				// playerHasPlayed is raised either by the local player through the UI or by a
				// controller during play(). Its value decides whether the turn advances on this
				// pass.
				if (SharedTypes.playerHasPlayed.get()) {
					// phone call verification
					while (m_telMngr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
						m_wasOnCall = true;
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					waitReturnFromPhoneCall();

					SharedTypes.playerHasPlayed.compareAndSet(true, false);
					m_playerTurn++;

					// pause
					while (SharedTypes.pauseThread.get()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// run the truco logic
					if (SharedTypes.playerHasAskedForTruco.get()) {
						// The player who just acted asked for truco. runTrucoLogic sets the turn
						// back to that player, and the play count is not increased.
						SharedTypes.playerWhoAskedForTruco.set(m_playerTurn - 1);
						SharedTypes.playerWhoStartedTruco.set(m_playerTurn - 1);
						runTrucoLogic();
					} else {
						// The indicator flag is reset only while players remain, so it is set
						// again before the next player's move.
						numberOfPlayersWhoAlreadyPlayed++;
						if (numberOfPlayersWhoAlreadyPlayed < m_players.length)
							// reset this variable so the text can be set before any other players'
							// turn
							animPlayerTurnHasBeenSet = false;
					}

					// pause
					while (SharedTypes.pauseThread.get()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The turn is wrapped only when nobody has quit. For example, with four
					// players a turn of 5 becomes 1.
					if (!checkIfSomeoneHasQuit()) {
						if (m_playerTurn > m_players.length)
							m_playerTurn = 1;
						if (numberOfPlayersWhoAlreadyPlayed < m_players.length) {
							if (animPlayerTurnHasBeenSet == false) {
								animPlayerTurnHasBeenSet = true;
								setPlayerTurnIndicator(false);
							}
						} else {
							setPlayerTurnIndicator(true);
						}
						try {
							if (m_playerTurn == 2)
								Thread.sleep(200);
							else
								Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// someone has quit, so the round ends here
						m_playerQuit = true;
						// A quit ends the trick at once. The local turn animation is rolled back
						// first if it is still shown.
						setRoundWinner();
						if (playerTurnHasBeenSet) {
							SharedTypes.animateTopNames.compareAndSet(true, false);
							SharedTypes.animationRunning.compareAndSet(false, true);
							mAIGameController.uiAnimSetPlayerTurnReturn();
							// checking if animation is over
							while (SharedTypes.animationRunning.get()) {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						break;
					}
				}
				else {
					// While no move has been made, the loop keeps checking for a connection error,
					// so a dropped peer stops the round instead of leaving it waiting.
					checkForConnectionError();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// closing animation for playing round
		if (!SharedTypes.stopThread.get()) {
			while (SharedTypes.pauseThread.get()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The closing animation runs only if the game is not stopping. The method then waits
			// out any pause before returning.
			SharedTypes.animationRunning.compareAndSet(false, true);
			mAIGameController.uiAnimEndPlayingRound();
			// checking if animation is over
			while (SharedTypes.animationRunning.get()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			while (SharedTypes.pauseThread.get() ==  true) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
