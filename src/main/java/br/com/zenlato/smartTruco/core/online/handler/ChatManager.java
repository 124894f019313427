/*
 * Collects chat messages from an OnlineConnection, stores a copy of each and passes it on to
 * registered listeners. When a game is set, each copy is tagged with the team id of its sender,
 * who is looked up by name. A listener added later first gets the whole stored history replayed,
 * so it sees the same sequence as the earlier listeners. enableListener must be called before any
 * messages arrive from the connection.
 */
package br.com.zenlato.smartTruco.core.online.handler;

import br.com.zenlato.smartTruco.core.online.communication.OnlineConnection;
import br.com.zenlato.smartTruco.core.online.events.ChatMessageListener;
import br.com.zenlato.smartTruco.model.ChatMessage;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Team;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ChatManager implements ChatMessageListener {
	private OnlineConnection mOnlineConnection;
	/**
	 * History of every message received; entries are never removed.
	 */
	private Queue<ChatMessage> mChatMsgQueue; // could be replaced by a list
	private List<ChatMessageListener> mChatMessageListeners;
	private Game mGame;

	public ChatManager(OnlineConnection onlineConnection) {
		mOnlineConnection = onlineConnection;
		mChatMsgQueue = new LinkedList<ChatMessage>();
		mChatMessageListeners = new ArrayList<ChatMessageListener>();
	}

	@Override
	public void chatMessageReceived(ChatMessage chatMessage) {
		// Copying means the team set below never changes the caller's object.
		ChatMessage storedMessage = new ChatMessage(chatMessage.getFrom(), chatMessage.getMessage());
		if (mGame != null) {
			// set team of origin
			Team team = mGame.getTeamOfPlayer(mGame.getPlayerByName(storedMessage.getFrom()));
			storedMessage.setTeam(team.getEntityId());
		}

		for (ChatMessageListener listener : mChatMessageListeners) {
			listener.chatMessageReceived(storedMessage);
		}

		mChatMsgQueue.add(storedMessage);
	}

	public void enableListener() {
		mOnlineConnection.addChatMessageListener(this);
	}

	private void reprintChatMessages(ChatMessageListener listener) {
	    for (ChatMessage chatMessage : mChatMsgQueue) {
	        listener.chatMessageReceived(chatMessage);
        }
    }

	public void addChatMessageListener(ChatMessageListener listener) {
		// A duplicate add is ignored and gets no replay.
		if (!mChatMessageListeners.contains(listener)) {
			mChatMessageListeners.add(listener);
			reprintChatMessages(listener);
		}
	}

	public void removeChatMessageListener(ChatMessageListener listener) {
		mChatMessageListeners.remove(listener);
	}

	public void setGame(Game game) {
		mGame = game;
	}
}
