/*
 * Tracks who is in the waiting room before a game and during a rematch, updating GameSettings and
 * the WaitingPlayersActivity. Messages of types 51, 52, 53 and 998 are queued from construction
 * on, but they are only processed once onActivityReady supplies the activity; release stops
 * processing again. A type 53 message, or enough rematch acceptances, marks the game ready,
 * notifies the activity and sends this player's profile as type 999. prepareToRematch resets the
 * ready flag and the player count for another round.
 */
package br.com.zenlato.smartTruco.core.online.handler;

import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.core.online.communication.OnlineConnection;
import br.com.zenlato.smartTruco.core.online.events.MessageListener;
import br.com.zenlato.smartTruco.core.online.messages.GameMessage;
import br.com.zenlato.smartTruco.model.GameSettings;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.ui.activities.online.WaitingPlayersActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class WaitingPlayersMessenger implements MessageListener {
	private OnlineConnection mOnlineConnection;
	private WaitingPlayersActivity mWaitingPlayersActivity;
	private GameSettings mGameSettings;
	/**
	 * Once true, player-out messages are ignored.
	 */
	private boolean mIsGameReady;
	private boolean mIsRematch;
	/**
	 * Count shown by the activity; it is set from player-in and player-out messages, or
	 * incremented by one for each rematch acceptance.
	 */
	private int mNumberOfPlayersInRoom;
	/**
	 * Taken from the player-in message that names this login, and sent in the profile message.
	 */
	private String mMyPlayerNickname;
	private boolean mProcessingMessages;
	private Queue<GameMessage> mMsgQueue = new LinkedList<GameMessage>();

	public WaitingPlayersMessenger(OnlineConnection onlineConnection, GameSettings gameSettings) {
		mOnlineConnection = onlineConnection;
		mOnlineConnection.addMessageListener(this);
		mGameSettings = gameSettings;
	}
	
	@Override
	public synchronized void messageReceived(GameMessage message) {
		if (isHandledMessage(message.getTypeOfMessage())){
			synchronized (mMsgQueue) {
				mMsgQueue.add(message);
			}
			// Without an activity, messages only wait; onActivityReady drains them.
			if (mWaitingPlayersActivity != null && !mProcessingMessages) {
				startMessageProcessing();
			}
		}
	}

	private void handleMessage(GameMessage message) {
		switch (message.getTypeOfMessage()) {
		case 51:
			handlePlayerIn(message.getCommand());
			break;
		case 52:
			handlePlayerOut(message.getCommand());
			break;
		case 53:
			handleFullRoom(message.getCommand());
			break;
		case 998:
			handleRematch(message.getCommand());
			break;
		}
	}

	private void handlePlayerIn(String data) {
		// Needs at least four fields. If there is a fifth and field 1 equals the login, ignoring
		// case, field 3 (1 to 4) becomes this player's position and field 4 the nickname; for
		// login alice, x|alice|y|3|Ali sets position 3 and nickname Ali.
		String[] messageRec = data.split("\\|");
		if (messageRec.length < 4) {
			return;
		}
		if (messageRec.length > 4 && mOnlineConnection.getLogin().equalsIgnoreCase(messageRec[1])) {
			if (messageRec[3].equalsIgnoreCase("1")) {
				mGameSettings.setMyPlayerPosition(1);
			} else if (messageRec[3].equalsIgnoreCase("2")) {
				mGameSettings.setMyPlayerPosition(2);
			} else if (messageRec[3].equalsIgnoreCase("3")) {
				mGameSettings.setMyPlayerPosition(3);
			} else if (messageRec[3].equalsIgnoreCase("4")) {
				mGameSettings.setMyPlayerPosition(4);
			}
			mMyPlayerNickname = messageRec[4];
		}
		// Runs for every player-in message, not only this player's, using field 3 as the count; a
		// non-numeric field throws NumberFormatException.
		setNumberOfPlayersInRoom(Integer.parseInt(messageRec[3]));
	}

	private void handlePlayerOut(String data) {
		if (!mIsGameReady) {
			String[] messageRec = data.split("\\|");
			if (messageRec.length < 3) {
				return;
			}
			// The last three fields are the nickname, the remaining player count and the position
			// that left.
			String nickname = messageRec[messageRec.length - 3];
			if (mIsRematch) {
				// During a rematch, a departure is handled as that player refusing.
				handleRematch(nickname + ";" + Boolean.toString(false));
			} else {
				int remainingPlayersAmount = Integer.valueOf(messageRec[messageRec.length - 2]);
				int playerPositionWhoLeft = Integer.valueOf(messageRec[messageRec.length - 1]);
				// Players seated after the leaver move up one position, so position 3 becomes 2
				// when position 1 leaves; a leaver at or after this position changes nothing.
				if (playerPositionWhoLeft < mGameSettings.getMyPlayerPosition()) {
					mGameSettings.setMyPlayerPosition(mGameSettings.getMyPlayerPosition() - 1);
				}
				setNumberOfPlayersInRoom(remainingPlayersAmount);				
			}
		}
	}
	
	private void handleFullRoom(String data) {
		// Field 0 is parsed as the long seed for the CardDeck; each later |-separated field
		// becomes one PlayerProfile, added in order.
		String[] messageRec = data.split("\\|");
		long deckSeed = Long.parseLong(messageRec[0]);
		mGameSettings.setCardDeck(new CardDeck(deckSeed));
		List<PlayerProfile> playersList = mGameSettings.getPlayers();
		for (int i = 1; i < messageRec.length; i++) {
			playersList.add(new PlayerProfile(messageRec[i]));
		}

		// set loggin player photo and scores
		int myPlayerIndex = mGameSettings.getMyPlayerPosition() - 1;
		// Positions are 1-based, so position 2 maps to list index 1; an out-of-range position
		// skips copying the local profile.
		if (myPlayerIndex >= 0 && myPlayerIndex < playersList.size()) {
			PlayerProfile myPlayer = playersList.get(myPlayerIndex);
			myPlayer.setPhoto(MyPlayerProfile.getInstance().getPhoto());
			myPlayer.setScores(MyPlayerProfile.getInstance().getScores());
			myPlayer.setRanking(MyPlayerProfile.getInstance().getRanking());
		}
		
		mIsGameReady = true;
		mWaitingPlayersActivity.onGameReady();
		// Sends this player's profile as type 999, which GameMessenger.handlePlayerProfile reads.
		sendDataToOtherPlayers();		
	}

	private void handleRematch(String content) {
		String[] data = content.split(";");
		if (data.length < 2) {
			return;
		}
		String playerName = data[0];
		boolean accept = Boolean.parseBoolean(data[1]);
		mWaitingPlayersActivity.onPlayerDecideRematch(playerName, accept);
		// Each acceptance adds one. prepareToRematch starts the count at 1, so with four players
		// required the third acceptance makes the game ready.
		if (accept) {
			mNumberOfPlayersInRoom++;
			mWaitingPlayersActivity.onNumberOfPlayersInRoomChanged(mNumberOfPlayersInRoom);
			if (mNumberOfPlayersInRoom >= mGameSettings.getNumberOfPlayers()) {
				mIsGameReady = true;
				mWaitingPlayersActivity.onGameReady();
				sendDataToOtherPlayers();
			}
		}
	}

	// Sends this player's photo, nickname, score, ranking and e-mail to the other players
	private void sendDataToOtherPlayers() {
		// Fields go out as url;nickname;score;ranking;email, and the receiver reads only the first
		// four.
		String photoUrl = MyPlayerProfile.getInstance().getPhotoUrl();
		String email = MyPlayerProfile.getInstance().getEmail();
		int googlePlayScore = MyPlayerProfile.getInstance().getScores();
		int googlePlayRanking = MyPlayerProfile.getInstance().getRanking();
		String content = photoUrl + ";" + mMyPlayerNickname + ";" + googlePlayScore + ";" + googlePlayRanking + ";" + email;
		mOnlineConnection.sendMessage(999, content);
	}

	public void onActivityReady (WaitingPlayersActivity waitingPlayersActivity, boolean isRematch) {
		mIsRematch = isRematch;
		mWaitingPlayersActivity = waitingPlayersActivity;
		// Shows the current count at once, then drains messages that were queued before the
		// activity existed.
		mWaitingPlayersActivity.onNumberOfPlayersInRoomChanged(mNumberOfPlayersInRoom);
		startMessageProcessing();
	}

	private synchronized void startMessageProcessing() {
		mProcessingMessages = true;
		while (mMsgQueue.size() > 0) {
			GameMessage message;
			synchronized (mMsgQueue) {
				message = mMsgQueue.poll();
			}	
			handleMessage(message);
		}
		mProcessingMessages = false;
	}

	public void prepareToRematch() {
		mIsGameReady = false;
		// Counts this player as already in, so only the other players' acceptances are added.
		mNumberOfPlayersInRoom = 1;
	}

	public void release() {
		// New messages queue again but are not processed until the next onActivityReady.
		mWaitingPlayersActivity = null;
	}

	private boolean isHandledMessage(int type) {
		return type == 998 
				|| type == 51 
				|| type == 53
				|| type == 52;
	}

	private void setNumberOfPlayersInRoom(int numberOfPlayersInRoom) {
		// Also notifies the activity, so this must only run while one is set; the queue processing
		// guarantees that.
		mNumberOfPlayersInRoom = numberOfPlayersInRoom;
		mWaitingPlayersActivity.onNumberOfPlayersInRoomChanged(mNumberOfPlayersInRoom);
	}

	public void clearMessageQueue() {
		// Discards pending messages, such as ones queued while no activity was set.
		mMsgQueue.clear();
    }
}
