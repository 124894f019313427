/*
 * Sends and receives game-play messages over an OnlineConnection, registering itself as a message
 * listener in the constructor. Incoming messages of the types accepted by isHandledMessage are
 * queued and are only dispatched to the OnlineGame after onGamePrepared, so setOnlineGame must be
 * called first; release stops dispatch until the next onGamePrepared. The send helpers build the
 * same text layouts that the handlers parse, and both directions increment mPlayCounter for play
 * types. A replace-player request starts a timeout timer, which a received request of the same
 * type cancels.
 */
package br.com.zenlato.smartTruco.core.online.handler;

import android.os.Build;
import android.util.Log;

import br.com.zenlato.smartTruco.core.online.communication.OnlineConnection;
import br.com.zenlato.smartTruco.core.online.events.MessageListener;
import br.com.zenlato.smartTruco.core.online.messages.GameMessage;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.state_machine.entity.OnlineGame;
import br.com.zenlato.smartTruco.state_machine.entity.Player;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Queues incoming game messages and processes them once the game has been
 * prepared.
 */
public class GameMessenger implements MessageListener {
	private static final String TAG = GameMessenger.class.getName();
	/**
	 * 20 seconds in milliseconds, since Timer.schedule takes its delay in ms.
	 */
	private static final int REQUEST_REPLACE_PLAYER_MESSAGE_TIMEOUT = 1000 * 20;
	private OnlineConnection mOnlineConnection;
	private OnlineGame mOnlineGame;
	/**
	 * Set by onGamePrepared and cleared by release; while it is false, messageReceived only
	 * queues.
	 */
	private boolean mIsGamePrepared;
	/**
	 * True while startMessageProcessing drains the queue. Java monitors are reentrant, so a
	 * message that arrives on the same thread during a handler is queued and picked up by the
	 * running loop instead of starting a nested one.
	 */
	private boolean mProcessingMessages;
	private Queue<GameMessage> mMsgQueue = new LinkedList<GameMessage>();
	private Timer mRequestReplacePlayerTimer;
	/**
	 * Counts the play messages sent and handled (types 10 to 17) and is sent as the first field of
	 * a replace-player request.
	 */
	private int mPlayCounter;
	/**
	 * Set once a type 53 message has been handled; player-out and rematch messages are ignored
	 * before that.
	 */
	private boolean mFullRoomReceived;

	public GameMessenger(OnlineConnection oConnection) {
		mOnlineConnection = oConnection;
		// Because the listener is registered here, messages can arrive before setOnlineGame; they
		// wait in mMsgQueue.
		mOnlineConnection.addMessageListener(this);
	}

	@Override
	public synchronized void messageReceived(GameMessage message) {
		// Types outside isHandledMessage are dropped here and never queued.
		if (isHandledMessage(message.getTypeOfMessage())) {
			synchronized (mMsgQueue) {
				mMsgQueue.add(message);
			}
			// Before the game is prepared the message only waits; onGamePrepared later drains
			// everything queued so far, in arrival order.
			if (mIsGamePrepared && !mProcessingMessages) {
				startMessageProcessing();
			}			
		}
	}

	private void handleMessage(GameMessage message) {

		int type = message.getTypeOfMessage();
		String content = message.getCommand();
		Log.d(TAG, "Processing message: " + type + " - " + content);
		// Each play type from 10 to 17 also increments mPlayCounter; types 52, 53, 998, 999 and
		// 1002 do not.
		switch (type) {
		case 10:	
			handlePlayCard(content);
			mPlayCounter++;
			break;
		case 11:
			mOnlineGame.handleNetworkTrucoAskMessage();
			mPlayCounter++;
			break;

		case 12:
			mOnlineGame.handleNetworkTrucoResponseMessage(content, Player.TrucoResponse.FOLD);
			mPlayCounter++;
			break;

		case 13:
			mOnlineGame.handleNetworkTrucoResponseMessage(content, Player.TrucoResponse.ACCEPT);
			mPlayCounter++;
			break;

		case 14:
			mOnlineGame.handleNetworkTrucoResponseMessage(content, Player.TrucoResponse.RAISE);
			mPlayCounter++;
			break;

		case 15:
			mOnlineGame.handleNetworkFoldMessage();
			mPlayCounter++;
			break;
			
		case 16:
			mOnlineGame.handleNetworkMaoDeOnzeResponseMessage(content, Player.MaoDeOnzeResponse.ACCEPT);
			mPlayCounter++;
			break;
		case 17:
			mOnlineGame.handleNetworkMaoDeOnzeResponseMessage(content, Player.MaoDeOnzeResponse.FOLD);
			mPlayCounter++;
			break;	
		case 53:
			mFullRoomReceived = true;
			break;
		case 52:
			handlePlayerOut(content);
			break;
		case 1002:
			handleRequestReplacePlayer(content);
			break;
		case 998:
			handleRematch(content);
			break;
		case 999:
			handlePlayerProfile(content);
			break;

		default:
			break;
		}
	}

	private void handlePlayerProfile(String content) {
		// Expects url;nickname;score;ranking, the layout WaitingPlayersMessenger sends as type
		// 999. A fifth field is ignored, and a non-numeric score or ranking throws
		// NumberFormatException.
		String[] messageRec = content.split(";");
		if (messageRec.length < 4) {
			Log.w(TAG, "Ignoring malformed player profile message");
			return;
		}
		String imageUrl = messageRec[0];
		String nickname = messageRec[1];
		int score = Integer.parseInt(messageRec[2]);
		int ranking = Integer.parseInt(messageRec[3]);
		// Get The right image size
		if (Build.VERSION.SDK_INT >= 11) {
			// On API 11 and above a URL ending in =50 is rewritten to end in =200 (for example
			// x=50 becomes x=200); below 11 the swap goes the other way. Any other ending is left
			// unchanged.
			imageUrl = imageUrl.replaceAll("=50$", "=200");
		} else {
			imageUrl = imageUrl.replaceAll("=200$", "=50");
		}
		mOnlineGame.handleNetworkPlayerProfileMessage(nickname, imageUrl, score, ranking);
		Log.d(TAG, "Nickname: " + nickname + " - PlayerScore: " + score + " - PlayerRanking: " + ranking + " - Url: " + imageUrl);
	}

	private void handlePlayCard(String content){
		// Layout is suit|value|hidden, as built by sendPlayCardMessage: the first two fields are
		// enum ordinals and hidden is 1 or 0, so 2|5|1 means Suit.values()[2],
		// CardValue.values()[5], hidden.
		String[] params = content.split("\\|");
		if (params.length < 3) {
			Log.w(TAG, "Ignoring malformed play card message");
			return;
		}
		int suit = Integer.parseInt(params[0]);
		int value = Integer.parseInt(params[1]);
		// Any value other than 1 counts as not hidden.
		boolean isHidden = Integer.parseInt(params[2]) == 1 ? true : false;
		Card.Suit[] suits = Card.Suit.values();
		Card.CardValue[] values = Card.CardValue.values();
		// Out-of-range ordinals are logged and dropped instead of throwing
		// ArrayIndexOutOfBoundsException.
		if (suit < 0 || suit >= suits.length || value < 0 || value >= values.length) {
			Log.w(TAG, "Ignoring play card message with unknown card: " + suit + "|" + value);
			return;
		}
		Card card = new Card(suits[suit], values[value]);
		mOnlineGame.handleNetworkPlayCardMessage(card, isHidden);
	}
	
	private void handlePlayerOut(String content) {
		// Player-out messages that arrive before a type 53 message has been processed are
		// discarded, not deferred.
		if (mFullRoomReceived){
			String[] messageRec = content.split("\\|");
			if (messageRec.length < 3) {
				return;
			}
			// The nickname is the third field from the end, so x|bob|2|1 gives bob.
			String nickname = messageRec[messageRec.length - 3];
			mOnlineGame.handleNetworkPlayerOut(nickname);
		}
	}
	
	private void handleRematch(String content) {
		if (mFullRoomReceived){
			String[] data = content.split(";");
			if (data.length < 2) {
				return;
			}
			String playerName = data[0];
			// Boolean.parseBoolean returns true only for "true", ignoring case; any other text
			// counts as a refusal.
			boolean decision = Boolean.parseBoolean(data[1]);
			mOnlineGame.handleNetworkRematchDecision(playerName, decision);
		}
	}

	private void handleRequestReplacePlayer(String content) {
		// Layout is counter;requester;absent;locale, as sent by sendRequestReplacePlayerMessage;
		// the counter field is not read here.
		String[] messageRec = content.split(";");
		if (messageRec.length < 4) {
			Log.w(TAG, "Ignoring malformed replace player request");
			return;
		}
		// Receiving a request cancels the timeout that this side's own
		// sendRequestReplacePlayerMessage started.
		if (mRequestReplacePlayerTimer != null) {
			mRequestReplacePlayerTimer.cancel();
		}
		String requesterPlayerName = messageRec[1];
		String absentPlayerName = messageRec[2];
		String locale = messageRec[3];
		mOnlineGame.handleNetworkRequestReplacePlayer(requesterPlayerName, absentPlayerName, locale);
	}

	public void sendPlayCardMessage(Card card, boolean isHidden){
		// Builds the suit|value|hidden text that handlePlayCard parses, using enum ordinals, so
		// reordering Card.Suit or Card.CardValue changes the values sent.
		StringBuilder content = new StringBuilder();
		// suit
		content.append(card.getSuit().ordinal() + "|");
		//value
		content.append(card.getValue().ordinal() + "|");
		//hidden
		content.append(isHidden ? 1 : 0);
		mOnlineConnection.sendMessage(10, content.toString());
		mPlayCounter++;
	}

	public void sendTrucoAskMessage() {
		mOnlineConnection.sendMessage(11, "");
		mPlayCounter++;
	}

	public void sendFoldMessage() {
		mOnlineConnection.sendMessage(15, "");
		mPlayCounter++;
	}

	public void sendTrucoResponseMessage(Player player, Player.TrucoResponse response) {
		// The type follows the response: RAISE is 14, ACCEPT 13 and FOLD 12, matching the
		// receiving switch. Any other value sends nothing but still increments mPlayCounter.
		switch (response) {
		case RAISE:
			mOnlineConnection.sendMessage(14, player.getPlayerProfile().getName());
			break;
		case ACCEPT:
			mOnlineConnection.sendMessage(13, player.getPlayerProfile().getName());
			break;
		case FOLD:
			mOnlineConnection.sendMessage(12, player.getPlayerProfile().getName());
			break;

		default:
			break;
		}
		mPlayCounter++;
	}
	
	public void sendMaoDeOnzeResponseMessage(Player player, Player.MaoDeOnzeResponse response) {
		// ACCEPT is sent as 16 and FOLD as 17; any other value sends nothing but is still counted.
		switch (response) {
		case ACCEPT:
			mOnlineConnection.sendMessage(16, player.getPlayerProfile().getName());
			break;
		case FOLD:
			mOnlineConnection.sendMessage(17, player.getPlayerProfile().getName());
			break;

		default:
			break;
		}
		mPlayCounter++;
	}

	public void sendChatMessage(String message) {
		mOnlineConnection.sendChatMessage(message);
	}

	public void sendRematchGameDecisionMessage(Player player, boolean decision) {
		// Sent as name;true or name;false, the layout that both handleRematch methods split on
		// ';'.
		mOnlineConnection.sendMessage(998, player.getPlayerProfile().getName() + ";" + Boolean.toString(decision));
	}

	public void sendRequestReplacePlayerMessage(String requesterPlayerName, String absentPlayerName, String locale) {
		// The value of mPlayCounter at send time goes first, for example 7;alice;bob;en.
		String message = mPlayCounter + ";" + requesterPlayerName + ";" + absentPlayerName + ";" + locale;
		mOnlineConnection.sendMessage(1002, message);
		// Any earlier timer is cancelled so that only one timeout is pending.
		if (mRequestReplacePlayerTimer != null) {
			mRequestReplacePlayerTimer.cancel();
		}
		mRequestReplacePlayerTimer = new Timer();
		// If no type 1002 message is received within 20 seconds and release is not called, the
		// game is told of a connection timeout on the timer's background thread.
		mRequestReplacePlayerTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mOnlineGame.handleConnectionTimeoutError();
			}
		}, REQUEST_REPLACE_PLAYER_MESSAGE_TIMEOUT);

	}

	public void onGamePrepared() {
		mIsGamePrepared = true;
		// Drains everything queued before the game was ready; setOnlineGame must already have been
		// called because the handlers use mOnlineGame.
		startMessageProcessing();
	}
	
	private synchronized void startMessageProcessing() {
		mProcessingMessages = true;
		// Loops until the queue is empty, so messages queued while handling are processed in the
		// same pass.
		while (mMsgQueue.size() > 0) {
			GameMessage message;
			synchronized (mMsgQueue) {
				message = mMsgQueue.poll();
			}
			handleMessage(message);
		}
		mProcessingMessages = false;
	}

	public void release() {
		// Clearing the flag makes new messages queue again. The queue itself is kept, and
		// mFullRoomReceived and mPlayCounter are not reset.
		mOnlineGame = null;
		mIsGamePrepared = false;
		if (mRequestReplacePlayerTimer != null) {
			mRequestReplacePlayerTimer.cancel();
		}
	}

	public boolean isGamePrepared() {
		return mIsGamePrepared;
	}

	public void setOnlineGame(OnlineGame onlineGame) {
		mOnlineGame = onlineGame;
	}

	private boolean isHandledMessage(int type) {
		// Must list every type that handleMessage acts on; a type missing here is discarded before
		// it reaches the switch.
		return type == 15 ||
				type == 998 ||
				type == 53 ||
				type == 10 ||
				type == 11 ||
				type == 52 ||
				type == 12 ||
				type == 14 ||
				type == 13 ||
				type == 17 ||
				type == 999 ||
				type == 16 ||
				type == 1002;
		
	}
}
