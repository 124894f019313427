/*
 * Turns room-list messages (type 68) from the OnlineConnection into Room objects for a
 * JoinRoomListener. It registers itself in the constructor and ignores other types. A list that
 * arrives with no listener set, or after release, is dropped.
 */
package br.com.zenlato.smartTruco.core.online.handler;

import br.com.zenlato.smartTruco.core.online.communication.OnlineConnection;
import br.com.zenlato.smartTruco.core.online.events.JoinRoomListener;
import br.com.zenlato.smartTruco.core.online.events.MessageListener;
import br.com.zenlato.smartTruco.core.online.messages.GameMessage;
import br.com.zenlato.smartTruco.model.Room;

import java.util.ArrayList;

public class LobbyMessenger implements MessageListener {
	private OnlineConnection mOnlineConnection;
	private JoinRoomListener mJoinRoomListener;

	public LobbyMessenger(OnlineConnection onlineConnection) {
		mOnlineConnection = onlineConnection;
		mOnlineConnection.addMessageListener(this);
	}

	@Override
	public synchronized void messageReceived(GameMessage message) {

		switch (message.getTypeOfMessage()) {
		case 68:
			handleListOfRooms(message.getCommand().split("\\|"));
			break;

		default:
			break;
		}
	}

	private void handleListOfRooms(String[] messageRec) {
		if (mJoinRoomListener != null) {
			ArrayList<Room> allRooms = new ArrayList<Room>();
			// Field 0 is skipped; each later |-separated field is one room, split on ';' for Room,
			// so h|a;1|b;2 gives two rooms.
			for (int i = 1; i < messageRec.length; i++) {
				Room room = new Room(messageRec[i].split(";"));
				allRooms.add(room);
			}
			mJoinRoomListener.onReceiveListOfRooms(allRooms);
		}

	}

	public void release() {
		mJoinRoomListener = null;
	}

	public void setJoinRoomListener(JoinRoomListener joinRoomListener) {
		mJoinRoomListener = joinRoomListener;
	}
}
