package br.com.zenlato.smartTruco.core.online;

import br.com.zenlato.smarttruco.gamecore.model.ServerSummary;

/**
 * Receives the answers of the game server to the room requests (create, join, start, list).
 */
public interface GameServerListener {

    /** The user entered the room he asked for. */
    default void onPlayerEntered() {
    }

    /** A request could not be sent or got no answer. */
    default void onRequestFailed() {
    }

    /** A join-only request ended; the room list should be asked again. */
    default void onRoomRefresh() {
    }

    /** The room could not be joined; errorMessage is the string resource telling why. */
    default void onJoinError(int errorMessage) {
    }

    /** The server sent its rooms and player counts. */
    default void onServerSummaryReceived(ServerSummary summary) {
    }
}
