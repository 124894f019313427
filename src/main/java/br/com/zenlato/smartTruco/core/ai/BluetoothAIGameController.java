package br.com.zenlato.smartTruco.core.ai;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;

import br.com.zenlato.smartTruco.animation.BluetoothAnimationController;
import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.core.bluetooth.game.messages.BluetoothGameMessageTypeList;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing;
import br.com.zenlato.smartTruco.core.bluetooth.local.serializable.GameStartInfo;
import br.com.zenlato.smartTruco.core.bluetooth.simple.local.SimpleBtConnectionHandler;
import br.com.zenlato.smartTruco.core.handlers.AbstractGameScreenHandler;
import br.com.zenlato.smartTruco.core.handlers.BTGameScreenHandler;
import br.com.zenlato.smartTruco.core.logic.BluetoothGameSet;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.model.Score;
import br.com.zenlato.smartTruco.util.multimedia.VibrateManager;

/**
 * This class is the Truco's game engine for Bluetooth games. It synchronizes the players and deals the cards.
 */
public class BluetoothAIGameController extends AIGameController {

	//
	// Constants
	// ----------------------------------------------------------------------------------------------------------------------------

	/**
	 * Simple log tag.
	 */
	public static final String TAG = "BTAIGameController";

	//
	// Members
	// ----------------------------------------------------------------------------------------------------------------------------

	/**
	 * Messages Handler and Communication Ring.
	 */
	private SimpleBtConnectionHandler m_handler;
	private BluetoothRing m_BTRing;
	private long m_randomSeed = 0;
	
	/**
	 * Game Sets and the player who starts them up.
	 */
	private BluetoothGameSet[] mBluetoothGameSets;
	private byte m_playerWhoStartsTheRound;

	/**
	 * Host role.
	 */
	private boolean m_host;

	//
	// Constructors
	// ----------------------------------------------------------------------------------------------------------------------------

	/**
	 * Constructor Method which receives the Screen parameters.
	 */
	public BluetoothAIGameController(int screenWidth, int screenHeight, int screenDensity, Context contextToSet) {

		// Set the Context to be used afterwards.
		m_context = contextToSet;

		// Get the Vibrate instance.
		m_vibrateManager = VibrateManager.getInstance();

		// Makes the Thread sleep for 100 ms...
		try {
			// The 100 ms pause happens before the animation controller and the handler are
			// created.
			Thread.sleep(100);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Start the Animation Controller...
		mAnimController = new BluetoothAnimationController(screenWidth, screenHeight, screenDensity, contextToSet, this);

		// Create the Game Screen Handler and assign it to the Animation Controller.
		mGameScreenHandler = new BTGameScreenHandler(mAnimController);
		mGameScreenHandler.setContext(contextToSet);
		mGameScreenHandler.setAIGameController(this);

		// Set the initial Number of Players.
		m_numberOfPlayers = NumberOfPlayersAllowed.TWO;

		// Creates a new Score and sets it to the Game Screen Handler.
		m_score = new Score();
		mGameScreenHandler.setScore(m_score);

		// Initialize the Card Deck.
		m_cardDeck = new CardDeck();

		// Clear Semaphores status.
		SharedTypes.allowPlayerMove.compareAndSet(true, false);
		SharedTypes.playerHasPlayed.compareAndSet(true, false);
		SharedTypes.animationRunning.compareAndSet(true, false);

		// Create the Sets array.
		mBluetoothGameSets = new BluetoothGameSet[SharedTypes.numberOfMatches.get()];
		m_playerWhoStartsTheRound = 0;

		// Set Host Role to false.
		m_host = false;
	}

	/**
	 * Return the Bluetooth Communication Ring instance.
	 */
	public BluetoothRing getBTRing() {
		return m_BTRing;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractGameScreenHandler getGameScreenHandler() {
		return mGameScreenHandler;
	}

	/**
	 * Returns the BT Handler instance.
	 */
	public SimpleBtConnectionHandler getHandler() {
		return m_handler;
	}

	/**
	 * Return the Host role.
	 */
	public boolean getHost() {
		return m_host;
	}

	/**
	 * Calculate this player's number based on the number of players in the Game.
	 */
	private int myPositionInRoundStart() {

		int positionInRoundStart = 0;

		// There are Two Players.
		if (SharedTypes.numberOfPlayers.get() == 2) {
			// In a two player game the position is always 2, whatever the start info says.
			positionInRoundStart = 2;
		}

		// There are Four Players.
		else {
			// Maps the player that starts the round to this device's draw position. A starting
			// value outside 2 to 4 leaves the position at 0, and then no cards are drawn in the
			// four player branch.
			switch (m_startInfo.getPlayerStart()) {
			case 4:
				positionInRoundStart = 2;
				break;
			case 3:
				positionInRoundStart = 3;
				break;
			case 2:
				positionInRoundStart = 4;
				break;
			}
		}

		// Return the position in the Round start.
		return positionInRoundStart;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void playGame() {

		Log.d(TAG, "playGame() start");

		boolean end = false;

		// Loop to Play each Match.
		for (int i = 0; (i < SharedTypes.numberOfMatches.get()) && !SharedTypes.stopThread.get() && !end; i++) {

			// Instantiate a new Game Round and Set Players and Round Start for it.
			mBluetoothGameSets[i] = new BluetoothGameSet(this);
			mBluetoothGameSets[i].setPlayers(m_players);

			// The Start is the same for the first iteration. All others should use the Start behavior according Games
			// Rules.
			if (i == 0) {
				mBluetoothGameSets[i].setPlayerLastGameRoundStart(m_playerWhoStartsTheRound);
			}
			else {
				// Each later set starts from the start position the previous set ended on, so the
				// turn order carries over from set to set.
				mBluetoothGameSets[i].setPlayerLastGameRoundStart(mBluetoothGameSets[i - 1].getPlayerLastGameRoundStart());
			}

			// Paused? require for pause.
			while (SharedTypes.pauseThread.get()) {
				try {
					Thread.sleep(500);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Play the Game Round.
			mBluetoothGameSets[i].playGameRound();

			// Paused? require for pause.
			while (SharedTypes.pauseThread.get()) {
				try {
					Thread.sleep(500);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Determine a winner. If the Team 1 won, add 1 to their score or to the team 2, otherwise.
			if (mBluetoothGameSets[i].getSideOneScore() > mBluetoothGameSets[i].getSideTwoScore()) {
				uiSetMatchScore(1, i + 1);
			}
			else {
				uiSetMatchScore(2, i + 1);
			}

			// Check the Sets' Score and verify if the Game has ended.
			switch (SharedTypes.numberOfMatches.get()) {
			// This is best of three or best of five, so play stops as soon as one side has a
			// majority of the sets. Any other match count plays every set.
			case 3:
				if ((m_score.getFirstSetsScore() == 2) || (m_score.getSecondSetsScore() == 2)) {
					end = true;
				}
				break;
			case 5:
				if ((m_score.getFirstSetsScore() == 3) || (m_score.getSecondSetsScore() == 3)) {
					end = true;
				}
				break;
			}
		}

		// Battle has Ended without Errors...
		if (!SharedTypes.sendMessageError.get()) {

			// The game ended with one of the teams reaching 12 points.
			if ((m_score.getFirstPlayingRoundsScore() == 12) || (m_score.getSecondPlayingRoundsScore() == 12)) {

				// See which team is playing (should be team 1 or team 2).
				boolean weAreTeamOne = (m_players[0].getTeam() == 1) ? true : false;
				boolean won = false;

				// Check if we are Team One and we have a larger score than Team Two.
				if ((weAreTeamOne && (m_score.getFirstSetsScore() > m_score.getSecondSetsScore()))
						|| (!weAreTeamOne && (m_score.getSecondSetsScore() > m_score.getFirstSetsScore()))) {
					won = true;
				}

				// Set victory and game finished parameters. Sleep for a while to finish things up properly.
				uiSetGameEnd(won);
				setEndGame(true);

				if (!SharedTypes.stopThread.get()) {
					try {
						// This pause is skipped when a stop has been requested, so shutdown is not
						// delayed.
						Thread.sleep(5000);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The Battle has Ended with Error. Clean things up and close the game.
		else {

			// Log the error.
			Log.e(TAG, "playGame(): ERROR");

			// Inform the User Interface of the error.
			uiGameEndedBecauseOfConnectionError();
		}

		// Cancel the Sound Threads...
		if (mAnimController != null) {
			mAnimController.cancelSoundThreads();
		}
	}

	/**
	 * Waits for the "Ask OK" message with the seed and sends the OK Message.
	 */
	public void sendOK() {

		Log.d(TAG, "BTAIGameController: inside sendOK()");

		BluetoothRing.BtMsgGame msgSyncRespond;
		boolean allowContinue = true;

		// While I'm allowed to continue the Thread and my previous message has successfully been sent.
		while (allowContinue && !SharedTypes.stopThread.get() && m_BTRing.checkIfConnectionIsValid()) {

			// Waiting for Message.
			Log.d(TAG, "BTAIGameController: Waiting for message...");

			// Check if the Socket is still there... Evil Hack around unexpected disconnect!
			if (!BluetoothRing.getInstance().receiveOn.get()) {

				Log.d(TAG, "sendOK() calling destroyBluetoothRing()");

				BluetoothRing.getInstance().destroyBluetoothRing();
			}

			// Get a messge from the BT Handler Stack.
			BluetoothRing.BtMsg receivedMsg = m_handler.getMessageFromBTStack();

			// A message has been received.
			if (receivedMsg != null) {

				// Log found message.
				Log.d(TAG, "BTAIGameController: Message received!");

				// Check if it is a Game Message.
				if (receivedMsg.getType() == BluetoothRing.BtMsg.TYPE_GAMEMSG) {

					// Log Game Message.
					Log.d(TAG, "BTAIGameController: IS A GAME GAME_MESSAGE!");

					// Create a Synchronization Message from the Received Message.
					BluetoothRing.BtMsgGame msgSync = (BluetoothRing.BtMsgGame) receivedMsg;

					// Check if it is a Ask OK! Message.
					if (msgSync.getTypeOfMessage() == BluetoothGameMessageTypeList.ASK_OK) {

						// "Ask OK" Message received.
						Log.d(TAG, "BTAIGameController: IS ASK_OK!");

						// Parses the Seed.
						if (m_randomSeed == 0) {
							// The seed is parsed only once: the deck keeps the Random made from the
							// first seed, so each later deal follows the host's sequence. A message
							// body that is not a number makes parseLong throw NumberFormatException.
							m_randomSeed = Long.parseLong(msgSync.getMessage());
						}

						// Shuffle Card Deck.
						m_cardDeck.shuffleDeck(m_randomSeed);

						// Respond OK.
						msgSyncRespond = new BluetoothRing.BtMsgGame(msgSync.getSource(), m_startInfo.getPlayerOneAddress(), BluetoothGameMessageTypeList.RESPOND_OK, "", "");

						// Nothing has been sent yet.
						allowContinue = false;

						// Communicate...
						Log.d(TAG, "BTAIGameController: Sending RESPOND_OK...");

						// Send the Messages...
						allowContinue = m_BTRing.sendBtMsg(msgSyncRespond);

						// Check if SendBtMsg left with error. Marks an error and exits.
						if (!allowContinue) {

							Log.d(TAG, "BTAIGameController: ...ERROR!");

							// The error is recorded before the stop is requested, so playGame
							// reports a connection error and not a normal end.
							SharedTypes.sendMessageError.compareAndSet(false, true);
							SharedTypes.stopThread.compareAndSet(false, true);

							// Breaks...
							break;
						}
						else {
							Log.d(TAG, "BTAIGameController: ...SUCCESS!");

							// The OK has been sent. Leave the loop.
							break;
						}
					}

					// Not an "Ask OK!" Message...
					else {

						Log.d(TAG, "BTAIGameController: NOT ASK_OK!");

						// Check if the message is to be disconnected.
						if (msgSync.getTypeOfMessage() == BluetoothGameMessageTypeList.ERROR) {

							// Stop the game and mark an error.
							SharedTypes.stopThread.compareAndSet(false, true);
							SharedTypes.sendMessageError.compareAndSet(false, true);
						}
					}
				}

				// Received a Bluetooth Message, but not a Game one. Log it and continue...
				else {
					Log.d(TAG, "BTAIGameController: NOT A GAME GAME_MESSAGE!");
				}
			}

			// Makes the Thread sleep for 200 ms to make sure that things have finished up...
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException e) {
			}
		}

		if (!SharedTypes.stopThread.get()) {

		}

		Log.d(TAG, "BTAIGameController: Exiting sendOK()");
	}

	/**
	 * Sends a SYNC Message of type ASK.
	 */
	public void sendSyncAskMsg(String receptor) {

		// The "Ask OK" (type 8) here carries no seed. Peers that use sendOK parse the seed only
		// while theirs is still unset.
		BluetoothRing.BtMsgGame msgSyncAsk = new BluetoothRing.BtMsgGame(receptor, m_startInfo.getPlayerOneAddress(), BluetoothGameMessageTypeList.ASK_OK, "", "");
		boolean success = m_BTRing.sendBtMsg(msgSyncAsk);

		// Check if SendBtMsg left with error. Marks an error and exits.
		if (!success) {
			SharedTypes.sendMessageError.compareAndSet(false, true);
			SharedTypes.stopThread.compareAndSet(false, true);
		}
	}

	/**
	 * Sets the BT Ring.
	 */
	public void setBTRing(BluetoothRing btRing) {
		this.m_BTRing = btRing;
	}

	/**
	 * Sets the BT Handler based on it's Instance.
	 */
	public void setBTSimpleConnectionHandler() {

		// Get the instance from the BT Simple Connection Handler.
		this.m_handler = SimpleBtConnectionHandler.getInstance();
	}

	/**
	 * Sets the Host role.
	 */
	public void setHost(boolean amIHost) {
		this.m_host = amIHost;
	}

	/**
	 * Sets the player who starts the first round.
	 */
	public void setPlayerWhoStartsTheRound(int playerWhoStartsTheRound) {
		// Values outside the byte range wrap when narrowed, for example 300 becomes 44.
		this.m_playerWhoStartsTheRound = (byte) playerWhoStartsTheRound;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Card setScreenForNumberOfPlayers(byte roundNumber, Card cardVira) {

		Log.d(TAG, "BTAIGameController: inside setScreenForNumberOfPlayers()");

		// Variables...
		Card vira;
		Card[] cardsDwn = new Card[3];
		Card[] cardsLeft = new Card[3];
		Card[] cardsRight = new Card[3];
		Card[] cardsUp = new Card[3];
		StringBuilder stringDwnCards = new StringBuilder();
		StringBuilder stringLeftCards = null;
		StringBuilder stringRightCards = null;
		StringBuilder stringUpsideCards = new StringBuilder();

		// Check if it is the first round.
		if (roundNumber == 1) {

			// Check if I am the host. If true, shuffle and send cards to the others in the Ring.
			if (m_host) {

				// Sync Cards (wait for OKs).
				waitForOK();

				// Log String Building.
				Log.d(TAG, "BTAIGameController: Building Cards String...");

				// Draw the Vira card.
				vira = m_cardDeck.getNextCard();

				// String for Left and Right Players.
				if (SharedTypes.numberOfPlayers.get() == 4) {
					stringLeftCards = new StringBuilder();
					stringRightCards = new StringBuilder();
				}

				// Set the Cards for each Side.
				for (int i = 0; i < 3; i++) {

					// My Cards.
					cardsDwn[i] = m_cardDeck.getNextCard();
					stringDwnCards.append(cardsDwn[i].getSuit().ordinal());
					stringDwnCards.append("|");
					stringDwnCards.append(cardsDwn[i].getValue().ordinal());
					stringDwnCards.append("|");

					// Up Player's Cards.
					cardsUp[i] = m_cardDeck.getNextCard();
					stringUpsideCards.append(cardsUp[i].getSuit().ordinal());
					stringUpsideCards.append("|");
					stringUpsideCards.append(cardsUp[i].getValue().ordinal());
					stringUpsideCards.append("|");

					// Left and Right Players' Cards.
					if (SharedTypes.numberOfPlayers.get() == 4) {

						// Left Player's Cards.
						cardsLeft[i] = m_cardDeck.getNextCard();
						stringLeftCards.append(cardsLeft[i].getSuit().ordinal());
						stringLeftCards.append("|");
						stringLeftCards.append(cardsLeft[i].getValue().ordinal());
						stringLeftCards.append("|");

						// Right Player's Cards.
						cardsRight[i] = m_cardDeck.getNextCard();
						stringRightCards.append(cardsRight[i].getSuit().ordinal());
						stringRightCards.append("|");
						stringRightCards.append(cardsRight[i].getValue().ordinal());
						stringRightCards.append("|");
					}
				}

				// Message.
				StringBuilder messageToSend = new StringBuilder();
				messageToSend.append(vira.getSuit().ordinal()); // Vira.
				messageToSend.append("|");
				messageToSend.append(vira.getValue().ordinal());
				messageToSend.append("|");

				// Build the Message...
				if (SharedTypes.numberOfPlayers.get() == 2) {

					// Append the Up (opposite) and Down (my) Player's Cards.
					messageToSend.append(stringUpsideCards);
					messageToSend.append(stringDwnCards);
					// Drops the trailing "|" so the payload is "viraSuit|viraValue|" followed by
					// pipe-separated suit/value ordinal pairs with no final separator. In a two
					// player game that gives 2 + 6 + 6 = 14 fields.
					messageToSend.setLength(messageToSend.length() - "|".length());
				}
				else {

					// My Cards...
					messageToSend.setLength(4);
					messageToSend.append(stringLeftCards);
					messageToSend.append(stringDwnCards);
					messageToSend.append(stringRightCards);
					messageToSend.append(stringUpsideCards);
					messageToSend.setLength(messageToSend.length() - "|".length());

					// Left Player's Cards...
					messageToSend.setLength(4);
					messageToSend.append(stringUpsideCards);
					messageToSend.append(stringLeftCards);
					messageToSend.append(stringDwnCards);
					messageToSend.append(stringRightCards);
					messageToSend.setLength(messageToSend.length() - "|".length());

					// Up Player's Cards...
					messageToSend.setLength(4);
					messageToSend.append(stringRightCards);
					messageToSend.append(stringUpsideCards);
					messageToSend.append(stringLeftCards);
					messageToSend.append(stringDwnCards);
					messageToSend.setLength(messageToSend.length() - "|".length());
				}
			}

			// I am not the host.
			else {

				// Wait for the seed and send the OK.
				sendOK();

				Log.d(TAG, "BTAIGameController: Outside of DISTRIBUTE_CARDS message loop!");

				// Draw the Vira card.
				vira = m_cardDeck.getNextCard();

				// Check if we are in a 2 or 4 players Game.
				if (SharedTypes.numberOfPlayers.get() == 2) {

					// The host draws the opponent's (up) card before its own card in each pass.
					// Seen from here, the host is "up", so "up" is drawn first to use the same
					// cards as the host.
					for (int i = 0; i < 3; i++) {

						// Set the Cards based on where the Host is.
						cardsUp[i] = m_cardDeck.getNextCard(); // Up is the host.
						cardsDwn[i] = m_cardDeck.getNextCard(); // Down is me.
					}
				}
				else {

					for (int i = 0; i < 3; i++) {

						// Set the Cards based on where I am.
						switch (myPositionInRoundStart()) {
						case 1:
							cardsDwn[i] = m_cardDeck.getNextCard();
							cardsUp[i] = m_cardDeck.getNextCard();
							if (SharedTypes.numberOfPlayers.get() == 4) {
								cardsLeft[i] = m_cardDeck.getNextCard();
								cardsRight[i] = m_cardDeck.getNextCard();
							}
							break;
						case 2:
							cardsLeft[i] = m_cardDeck.getNextCard();
							cardsRight[i] = m_cardDeck.getNextCard();
							if (SharedTypes.numberOfPlayers.get() == 4) {
								cardsUp[i] = m_cardDeck.getNextCard();
								cardsDwn[i] = m_cardDeck.getNextCard();
							}
							break;
						case 3:
							cardsUp[i] = m_cardDeck.getNextCard();
							cardsDwn[i] = m_cardDeck.getNextCard();
							if (SharedTypes.numberOfPlayers.get() == 4) {
								cardsRight[i] = m_cardDeck.getNextCard();
								cardsLeft[i] = m_cardDeck.getNextCard();
							}
							break;
						case 4:
							cardsRight[i] = m_cardDeck.getNextCard();
							cardsLeft[i] = m_cardDeck.getNextCard();
							if (SharedTypes.numberOfPlayers.get() == 4) {
								cardsDwn[i] = m_cardDeck.getNextCard();
								cardsUp[i] = m_cardDeck.getNextCard();
							}
							break;
						}
					}
				}
			}

			// The Turned UP card.
			vira = (vira == null) ? m_cardDeck.getNextCard() : vira;
			uiSetViraCard(vira);

			// Set the Player's Cards according to the Default Player Number.
			for (int i = 0; i < 3; i++) {

				// Default Player (me, down).
				if (cardsDwn[i] == null) {
					cardsDwn[i] = m_cardDeck.getNextCard();
				}
				uiPlayerSetCard(0, i, cardsDwn[i]);

				// Player UP.
				if (cardsUp[i] == null) {
					cardsUp[i] = m_cardDeck.getNextCard();
				}
				uiPlayerSetCard(2, i, cardsUp[i]);

				// Check if we are playing with 4 Players. If true, update the LEFT and RIGHT Players' Screen.
				if (m_numberOfPlayers == NumberOfPlayersAllowed.FOUR) {

					// Player LEFT.
					if (cardsLeft[i] == null) {
						cardsLeft[i] = m_cardDeck.getNextCard();
					}
					uiPlayerSetCard(3, i, cardsLeft[i]);

					// Player RIGHT.
					if (cardsRight[i] == null) {
						cardsRight[i] = m_cardDeck.getNextCard();
					}
					uiPlayerSetCard(1, i, cardsRight[i]);
				}
			}
		}

		// Not the first round anymore...
		else {

			// Makes all players' card visibility to INVISIBLE (players: 0 down, 1 right, 2 up, 3 left).
			uiPlayerSetVisibility(0, 3, View.INVISIBLE);
			uiPlayerSetVisibility(1, 3, View.INVISIBLE);
			uiPlayerSetVisibility(2, 3, View.INVISIBLE);
			uiPlayerSetVisibility(3, 3, View.INVISIBLE);

			// The vira card is already defined.
			vira = cardVira;
		}

		// Clear the card slot 3 of every player.
		uiPlayerSetCard(0, 3, null);
		uiPlayerSetCard(1, 3, null);
		uiPlayerSetCard(2, 3, null);
		uiPlayerSetCard(3, 3, null);

		// Exit...
		Log.d(TAG, "BTAIGameController: Exiting setScreenForNumberOfPlayers()");

		// Return the Vira card.
		return vira;
	}

	/**
	 * Sets the Start Info with the Game Parameters.
	 */
	public void setStartInfo(GameStartInfo startInfo) {
		this.m_startInfo = startInfo;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startNewGame(NumberOfPlayersAllowed numberOfPlayers) {
		try {
			// Get the Number of Players...
			this.m_numberOfPlayers = numberOfPlayers;

			// Cleans up all scores of the new game.
			m_score.resetAll();

			// Allow message sending.
			SharedTypes.sendMessageError.compareAndSet(true, false);
		}
		catch (Exception e) {
			Log.e(TAG, "startNewGame", e);
			// The exception is logged here and then rethrown unchanged, so the caller still sees
			// it.
			throw e;
		}
	}

	/**
	 * Sends a Message to the Handler to Hide the Progress Dialog.
	 */
	public void uiDismissProgressDialog() {

		// Message.
		Message msg = mGameScreenHandler.obtainMessage(AbstractGameScreenHandler.TypeOfMessage.DISMISS_PROGRESS_DIALOG.ordinal());
		mGameScreenHandler.sendMessage(msg);
	}

	/**
	 * Sends a Message to the Handler to Inform the User that the Game ended because of a Connection Error.
	 */
	public void uiGameEndedBecauseOfConnectionError() {

		Log.e(TAG, "uiGameEndedBecauseOfConnectionError()");

		// Message.
		Message msg = mGameScreenHandler.obtainMessage(AbstractGameScreenHandler.TypeOfMessage.GAME_END_ERROR.ordinal());
		mGameScreenHandler.sendMessage(msg);
	}

	/**
	 * Sends a Message to the User that is disconnected...
	 */
	public void uiGameEndedBecauseUserDisconnect() {

		Message msg = mGameScreenHandler.obtainMessage(AbstractGameScreenHandler.TypeOfMessage.GAME_DISCONNECT.ordinal());
		mGameScreenHandler.sendMessage(msg);
	}

	/**
	 * Sends a Message to the Screen Handler to set the Waiting Players Screen.
	 */
	public void uiSetWaitingPlayersScreen() {

		Log.d(TAG, "uiSetWaitingPlayersScreen()");

		// Message.
		Message msg = mGameScreenHandler.obtainMessage(AbstractGameScreenHandler.TypeOfMessage.SHOW_CONNECTION_SCREEN.ordinal());
		mGameScreenHandler.sendMessage(msg);
	}

	/**
	 * Send messages to all players and waits until all of them give their OK's!
	 */
	private void waitForOK() {

		Log.d(TAG, "BTAIGameController: inside waitForOK()");

		BluetoothRing.BtMsg receivedMsg;
		BluetoothRing.BtMsgGame msgSyncAskPlayerTwo, msgSyncAskPlayerThree, msgSyncAskPlayerFour;
		boolean respondOkMessageReceived_PlayerTwo = false, respondOkMessageReceived_PlayerThree = false, respondOkMessageReceived_PlayerFour = false;
		boolean allowContinue = true;

		long sleepInterval;
		long timeOut = 1000;

		// Generate a Random Seed to be used during the Game.
		if (m_randomSeed == 0) {
			// The seed uses the clock only when none is set yet, and zero means unset. The deck
			// keeps the Random made from it, so each deal is still shuffled differently.
			m_randomSeed = System.currentTimeMillis();
		}

		// Shuffles the Deck.
		m_cardDeck.shuffleDeck(m_randomSeed);

		// While I'm allowed to continue the Thread and my previous message has successfully been sent.
		while (allowContinue && !SharedTypes.stopThread.get() && m_BTRing.checkIfConnectionIsValid()) {

			// Calculates the sleeping time to verify if we have everybody in.
			sleepInterval = System.currentTimeMillis() + timeOut;

			// Send OK Player Two.
			if (!respondOkMessageReceived_PlayerTwo) {

				// Nothing has been sent yet.
				allowContinue = false;

				// Create a new Synchronization Ask OK! message. JUST ONE SEED!! Send only the m_randomSeed SEED!!!
				msgSyncAskPlayerTwo = new BluetoothRing.BtMsgGame(m_startInfo.getPlayerTwoAddress(), m_startInfo.getPlayerOneAddress(),
						BluetoothGameMessageTypeList.ASK_OK, String.valueOf(m_randomSeed), "");

				// Send the Messages to Player Two.
				Log.d(TAG, "BTAIGameController: sending ASK_OK to Player Two...");

				// An "Ask OK" is re-sent on each pass to every player whose "Respond OK" has not
				// arrived yet. This makes the handshake tolerate lost messages.
				allowContinue = m_BTRing.sendBtMsg(msgSyncAskPlayerTwo);

				// Check if SendBtMsg left with error. Marks an error and exits.
				if (!allowContinue) {

					Log.d(TAG, "BTAIGameController: ...ERROR!");

					SharedTypes.sendMessageError.compareAndSet(false, true);
					SharedTypes.stopThread.compareAndSet(false, true);

					// Breaks the while loop!
					break;
				}
				else {
					Log.d(TAG, "BTAIGameController: ...SUCCESS!!");
				}
			}

			// Check if we are running a 4 players Game.
			if (SharedTypes.numberOfPlayers.get() == 4) {

				if (!respondOkMessageReceived_PlayerThree) {

					// Create a new Synchronization Ask OK! message. JUST ONE SEED!! Send only the m_randomSeed SEED!!!
					msgSyncAskPlayerThree = new BluetoothRing.BtMsgGame(m_startInfo.getPlayerThreeAddress(), m_startInfo.getPlayerOneAddress(),
							BluetoothGameMessageTypeList.ASK_OK, String.valueOf(m_randomSeed), "");

					// Send the Messages to Player Three.
					Log.d(TAG, "BTAIGameController: sending ASK_OK to Player Three...");

					allowContinue = m_BTRing.sendBtMsg(msgSyncAskPlayerThree);

					// Check if SendBtMsg left with error. Marks an error and exits.
					if (!allowContinue) {

						Log.d(TAG, "BTAIGameController: ...ERROR!");

						SharedTypes.sendMessageError.compareAndSet(false, true);
						SharedTypes.stopThread.compareAndSet(false, true);

						// Breaks the while loop!
						break;
					}
					else {
						Log.d(TAG, "BTAIGameController: ...SUCCESS!");
					}
				}

				if (!respondOkMessageReceived_PlayerFour) {

					// Create a new Synchronization Ask OK! message. JUST ONE SEED!! Send only the m_randomSeed SEED!!!
					msgSyncAskPlayerFour = new BluetoothRing.BtMsgGame(m_startInfo.getPlayerFourAddress(), m_startInfo.getPlayerOneAddress(),
							BluetoothGameMessageTypeList.ASK_OK, String.valueOf(m_randomSeed), "");

					// Send the Messages to Player Four.
					Log.d(TAG, "BTAIGameController: sending ASK_OK to Player Four...");

					allowContinue = m_BTRing.sendBtMsg(msgSyncAskPlayerFour);

					// Check if SendBtMsg left with error. Marks an error and exits.
					if (!allowContinue) {

						Log.d(TAG, "BTAIGameController: ...ERROR!");

						SharedTypes.sendMessageError.compareAndSet(false, true);
						SharedTypes.stopThread.compareAndSet(false, true);

						// Breaks the while loop!
						break;
					}
					else {
						Log.d(TAG, "BTAIGameController: ...SUCCESS!");
					}
				}
			}

			// Starts waiting for messages from other players.
			while (((System.currentTimeMillis() < sleepInterval) || (m_handler.getBTStackMessageCount() > 0)) && !SharedTypes.stopThread.get()) {

				// Messages to be sent.
				Log.d(TAG, "BTAIGameController: Waiting for RESPOND_OK...");

				// Get a messge from the BT Handler Stack.
				receivedMsg = m_handler.getMessageFromBTStack();

				// A message has been received.
				if (receivedMsg != null) {

					// Log found message.
					Log.d(TAG, "BTAIGameController: Message received!");

					// Check if it is a Game Message.
					if (receivedMsg.getType() == BluetoothRing.BtMsg.TYPE_GAMEMSG) {

						// Log Game Message.
						Log.d(TAG, "BTAIGameController: IS A GAME GAME_MESSAGE!");

						// Create a Synchronization Message from the Received Message.
						BluetoothRing.BtMsgGame msgSync = (BluetoothRing.BtMsgGame) receivedMsg;

						// Check if it is a Respond OK! Message.
						if (msgSync.getTypeOfMessage() == BluetoothGameMessageTypeList.RESPOND_OK) {

							// "Respond OK" Message received.
							Log.d(TAG, "BTAIGameController: IS RESPOND_OK!");

							// Verifies which player sent the "Ok".
							if (msgSync.getSource().equalsIgnoreCase(m_startInfo.getPlayerTwoAddress())) {

								// Message received from Player Two!
								Log.d(TAG, "BTAIGameController: PLAYER TWO OK!");

								respondOkMessageReceived_PlayerTwo = true;
							}

							// Check if we are running a 4 players Game.
							if (SharedTypes.numberOfPlayers.get() == 4) {

								// Player Three.
								if (msgSync.getSource().equalsIgnoreCase(m_startInfo.getPlayerThreeAddress())) {

									// Message received from Player Three!
									Log.d(TAG, "BTAIGameController: PLAYER THREE OK!");

									respondOkMessageReceived_PlayerThree = true;
								}

								// Player Four.
								else if (msgSync.getSource().equalsIgnoreCase(m_startInfo.getPlayerFourAddress())) {

									// Message received from Player Four!
									Log.d(TAG, "BTAIGameController: PLAYER FOUR OK!");

									respondOkMessageReceived_PlayerFour = true;
								}
							}
						}

						// Not a "Respond OK!" Message...
						else {

							Log.d(TAG, "BTAIGameController: NOT RESPOND_OK!");

							// Check if the message is to be disconnected.
							if (msgSync.getTypeOfMessage() == BluetoothGameMessageTypeList.ERROR) {

								// Stop the game and mark an error.
								SharedTypes.stopThread.compareAndSet(false, true);
								SharedTypes.sendMessageError.compareAndSet(false, true);
							}
						}
					}

					// Received a Bluetooth Message, but not a Game one. Log it and continue...
					else {

						Log.d(TAG, "BTAIGameController: NOT A GAME GAME_MESSAGE!");
					}
				}

				// After the Message handling is complete, sleep and wait for more...
				try {
					Thread.sleep(200);
				}
				catch (InterruptedException e) {
				}
			}

			// Sync!!!
			if (SharedTypes.numberOfPlayers.get() == 2) {

				// Checks if the first loop ended up because of all messages received.
				if (respondOkMessageReceived_PlayerTwo) {

					// Exit the message loop!!!
					break;
				}
			}
			else {

				// Checks if the first loop ended up because of all messages received.
				if (respondOkMessageReceived_PlayerTwo && respondOkMessageReceived_PlayerThree && respondOkMessageReceived_PlayerFour) {

					// Exit the message loop!!!
					break;
				}
			}
		}

		if (!SharedTypes.stopThread.get()) {

		}

		// Leaving...
		Log.d(TAG, "BTAIGameController: Exiting waitForOK()");
	}

	/**
	 * Waits for a Sync Response message from the Host.
	 */
	public void waitSyncResponseMsg() {

		BluetoothRing.BtMsg receivedMsg;

		// This blocks until a "Respond OK" (type 9) arrives or a stop is requested. Unlike sendOK,
		// it does not check whether the connection is still valid.
		while (!SharedTypes.stopThread.get()) {

			// Get a messge from the BT Handler Stack.
			receivedMsg = m_handler.getMessageFromBTStack();

			// A message has been received.
			if (receivedMsg != null) {

				// Check if it is a Game Message.
				if (receivedMsg.getType() == BluetoothRing.BtMsg.TYPE_GAMEMSG) {

					// Create a Synchronization Message from the Received Message.
					BluetoothRing.BtMsgGame msgSync = (BluetoothRing.BtMsgGame) receivedMsg;

					// Check if the message is to be disconnected. Marks an error.
					if (msgSync.getTypeOfMessage() == BluetoothGameMessageTypeList.ERROR) {
						SharedTypes.sendMessageError.compareAndSet(false, true);
						SharedTypes.stopThread.compareAndSet(false, true);
					}

					// Check if it is a Respond OK message.
					else if (msgSync.getTypeOfMessage() == BluetoothGameMessageTypeList.RESPOND_OK) {
						// The loop exits without sleeping, so the caller goes on as soon as the
						// reply is read.
						break;
					}
				}
			}

			// After the Message handling is complete, sleep and wait for more...
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException e) {
			}
		}
	}
}
