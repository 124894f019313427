/*
 * Callbacks for a received room list and for the outcome of joining a room; LobbyMessenger calls
 * onReceiveListOfRooms.
 */
package br.com.zenlato.smartTruco.core.online.events;

import br.com.zenlato.smartTruco.model.Room;

import java.util.List;

public interface JoinRoomListener {

	void onReceiveListOfRooms(List<Room> rooms);

	void onJoinSuccess();

	void onJoinFailed(int returnCode);	
}
